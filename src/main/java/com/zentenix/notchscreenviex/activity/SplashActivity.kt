/*
 * Runs the launch screen. It resets shared ad flags, plays the loading animation and step
 * fade-ins, then lets a countdown and a remote config fetch decide when and where to leave.
 * onCreate posts initAdLoaders and fetchRemoteConfig, and starts either startInterstitialCountdown
 * or, when the user is offline and not premium, the network dialog. Each ad or no-ad branch of the
 * countdown ends in scheduleNavigation, which posts checkLanguageAndNavigate and then
 * navigateNext. The companion holds process-wide ad unit ids, product details and once-only
 * guards, and MyAppIsland.firstLaunch set to true marks navigation as scheduled or cancelled.
 */
package com.zentenix.notchscreenviex.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.window.layout.WindowInfoTracker
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.Models.ModelDetailActivation
import com.zentenix.notchscreenviex.Models.ModelDetailApp
import com.zentenix.notchscreenviex.Models.ModelMoreAppsConfig
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.InterstitialAdController
import com.zentenix.notchscreenviex.helpers.InterstitialManager
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.iapmodels.ProductInfo
import com.facebook.ads.AudienceNetworkAds
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.yandex.mobile.ads.common.MobileAds
import app.ads.AdCountdownTimer
import ads.BackgroundTasks
import app.notch2.AppRepository
import app.notch2.loadAppsByType
import app.notch2.QuickToggleHelper
import app.recorder.AppPreferences
import app.recorder.StringResolver
import app.nativead.AdFlags
import app.nativead.InterstitialAds
import app.nativead.NativeAdBanner
import appdetail.AppDetailStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashActivity :
    AppCompatActivity() {

    // Dialog shown when there is no network connection
    private var loadingDialog: Dialog? = null
    /**
     * The handler and runnable of the latest scheduled navigation are kept together.
     * scheduleNavigation, cancelNavigation, the network dialog and onDestroy use this pair to
     * remove the pending post before it runs.
     */
    private var retryHandler: Handler? = null
    private var pendingNavigation: Runnable? = null
    private var foldingJob: Job? = null

    // Back press is only handled when this is set
    private var backPressAllowed = false

    /**
     * State here belongs to the process, not to one instance. The once-only flags stay set when
     * the splash is recreated. splashCountDownTimer is shared, so a pause or cancel from any
     * instance acts on the same timer.
     */
    companion object {
        var splashCountDownTimer: AdCountdownTimer? = null
        var helpersInitialized = false
        /**
         * These flags are checked in initAdLoaders and startConfigReadyAndRouting, and once true
         * they stay true for the process. The guarded loads and SDK initializations therefore run
         * at most once, even when retryAction calls the loaders again.
         */
        private var adLoadersStarted = false
        private var adsLoaded = false
        private var audienceAdsStarted = false
        private var tasksInitialized = false
        /**
         * Set in onCreate and cleared in onDestroy when it still points at that instance.
         */
        @get:JvmName("currentInstanceValue")
        var currentInstance: SplashActivity? = null
            private set

        /**
         * getCurrentInstance and activeInstance both return the same reference. The JvmName on the
         * property getter keeps it from clashing on the JVM with the getCurrentInstance function.
         */
        fun getCurrentInstance(): SplashActivity? = currentInstance

        fun activeInstance(): SplashActivity? = currentInstance
        /**
         * Read from NotchPreferences in onCreate. Together with premium status, it lets
         * startInterstitialCountdown skip the countdown.
         */
        private var isNotchDevice = false
        var moreAppsList: List<Any> = ArrayList<Any>()
            private set
        private var configCoroutineLaunched = false

        /**
         * Process-wide ad unit ids, read by the ad helpers through the getters below and replaced
         * through the setters. onCreate and each successful fetch hand the app detail to
         * RemoteUtils.overrideStaticIDs.
         */
        var adUnitSplash: String? = "ca-app-pub-0000000000000000/0000000001"
        var adUnitInterstitialA: String? = "ca-app-pub-0000000000000000/0000000002"
        var adUnitInterstitialB: String? = "ca-app-pub-0000000000000000/0000000003"
        var adUnitNativeC: String? = "ca-app-pub-0000000000000000/0000000004"
        var adUnitBannerD: String? = "ca-app-pub-0000000000000000/0000000005"
        var adUnitRewardE: String? = "ca-app-pub-0000000000000000/0000000006"
        var adUnitOpenF: String? = "ca-app-pub-0000000000000000/0000000007"
        var adUnitAppOpenG: String? = "ca-app-pub-0000000000000000/0000000008"
        var adUnitNativeH: String? = "ca-app-pub-0000000000000000/0000000009"
        var adUnitBannerI: String? = "ca-app-pub-0000000000000000/0000000006"

        /**
         * The setters take the remote config names, in the order RemoteUtils.overrideStaticIDs
         * applies them: admobbanner, admobinter, splashinter, admobappopen, admobreward,
         * admobpurchasereward, admobeligibleuserpremiumreward, admob2native, admobcallendnative,
         * rewardedinterstitial.
         */
        fun setAdmobBanner(id: String) { adUnitSplash = id }
        /**
         * Each setter fills the field its matching getter reads, which does not follow the field
         * names. For example, setAdmobAppOpen fills adUnitNativeC, which getCAdUnitId returns for
         * the app-open manager, and setAdmob2Native fills adUnitAppOpenG, which getNativeAdId
         * returns.
         */
        fun setAdmobInter(id: String) { adUnitInterstitialA = id }
        fun setSplashInter(id: String) { adUnitInterstitialB = id }
        fun setAdmobAppOpen(id: String) { adUnitNativeC = id }
        fun setAdmobReward(id: String) { adUnitBannerD = id }
        fun setAdmobPurchaseReward(id: String) { adUnitRewardE = id }
        fun setAdmobEligibleUserPremiumReward(id: String) { adUnitOpenF = id }
        fun setAdmob2Native(id: String) { adUnitAppOpenG = id }
        fun setAdmobCallEndNative(id: String) { adUnitNativeH = id }
        fun setRewardedInterstitial(id: String) { adUnitBannerI = id }

        /** AdMob banner (AdBannerManager). */
        fun getSplashAdUnitId(): String? = adUnitSplash

        /** AdMob interstitial shown inside the app (InterstitialAdManager). */
        val advertisementID: String?
            get() = adUnitInterstitialA

        /** AdMob interstitial loaded for the splash (InterstitialManager). */
        fun getInterstitialAdUnitId(): String? = adUnitInterstitialB

        /** AdMob app-open unit (AppOpenManager). */
        fun getCAdUnitId(): String? = adUnitNativeC

        /** AdMob native units for the medium slot and the call-end slot (NativeAdHelper). */
        fun getNativeAdId(): String? = adUnitAppOpenG

        fun getCallEndNativeAdId(): String? = adUnitNativeH

        /** AdMob rewarded interstitial (RewardedAdManager; RewardedAdManager2 falls back to it). */
        fun getRewardedInterstitialId(): String? = adUnitBannerI

        /**
         * Same value as getRewardedInterstitialId, exposed as a property.
         */
        val rewardedAdUnitId: String?
            get() = adUnitBannerI

        /**
         * Product details cached by BillingManager (one entry per product id), read by the
         * discount plan screens to show prices at once.
         */
        private val products = ArrayList<ProductInfo>()

        /**
         * Both accessors return the same mutable list, not a copy. Any caller that adds or clears
         * entries changes what every later reader sees.
         */
        fun getProductList(): ArrayList<ProductInfo> = products

        fun productList(): ArrayList<ProductInfo> = products
    }

    /**
     * Captured when the activity object is built, before onCreate. initAdLoaders refreshes this
     * captured instance, while the rest of the class calls MyAppIsland.getAppInstance() again each
     * time.
     */
    private var islandInstance: MyAppIsland? = MyAppIsland.getAppInstance()

    /**
     * These views are looked up on first access, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    private val lovedByText: TextView? by lazy { findViewById<TextView?>(R.id.txtLovedBy) }

    private val cardStep1: CardView by lazy { findViewById<CardView>(R.id.viewImgStep1) }
    private val txtStep2: TextView by lazy { findViewById<TextView>((R.id.viewTxtStep2)) }
    private val txtStep3: TextView by lazy { findViewById<TextView>((R.id.viewTxtStep3)) }
    private val txtStep4: TextView by lazy { findViewById<TextView>((R.id.viewTxtStep4)) }
    private val splashLottie: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.splashLottie) }

    /**
     * Starts as the construction time and then holds the time of the last accepted retry tap.
     * retryAction ignores taps within 1200 ms of it, including taps right after the screen opens.
     */
    private var startTimeMillis: Long = System.currentTimeMillis()

    /**
     * Picks the dark or light loading animation. MyAppIsland's dark-theme flag wins, and the
     * stored theme is used only when that flag is null. A repeatCount of 4 means one play plus
     * four repeats, five runs in all.
     */
    private fun startLoadingAnimation() {
        try {
            val isDark = MyAppIsland.getDarkThemeFlag()
                ?: SharedPrefer.isCurrentThemeDark(this)
            val animRes = if (isDark) R.raw.splash_loading_line_dark else R.raw.splash_loading_line
            try {
                splashLottie.cancelAnimation()
                splashLottie.setAnimation(animRes)
                splashLottie.repeatCount = 4
                splashLottie.playAnimation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (_: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Shared ad and screen flags are reset before super.onCreate. This way the ad helpers and
        // MainActivity start clean even when the process outlived an earlier launch.
        try {
            NativeAdHelper.isFirstLoad = true
            AppOpenManager.isShowingAd = false
            helpersInitialized = true
            // false means no navigation is scheduled yet. scheduleNavigation, cancelNavigation and
            // onDestroy set it back to true.
            MyAppIsland.firstLaunch = false

            MainActivity.isInterstitialShowing = false
            MainActivity.isAppOpenShowing = false
        } catch (_: Throwable) {
        }
        super.onCreate(savedInstanceState)

        try {
            // When the launcher starts this activity on top of a task that already has a root, it
            // finishes at once. The existing task's screens stay as they are, instead of the
            // splash running again.
            if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && Intent.ACTION_MAIN == intent.action) {
                finish(); return
            }
        } catch (_: Exception) {
        }

        // The layout must be set before the lazy view properties below are read for the first
        // time.
        setContentView(R.layout.activity_splash)
        try { enableEdgeToEdge() } catch (_: Throwable) {}

        QuickToggleHelper.applyStatusBarTheme(this)
        try {
            // From API 30 the insets controller hides the navigation bar and lets a swipe show it
            // briefly. Older versions use the deprecated immersive-sticky flags for the same
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let {
                    it.hide(WindowInsets.Type.navigationBars())
                    it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
            }
        } catch (_: Exception) {
        }

        try {
            // Pads the root view by the system bar insets so content is not drawn under the bars
            // in the edge-to-edge window. The insets are returned as they are for the children.
            findViewById<View>(R.id.main)?.let { main ->
                ViewCompat.setOnApplyWindowInsetsListener(main) { v, insets ->
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                    insets
                }
            }
        } catch (_: Exception) {
        } catch (_: Throwable) {
        }

        try {
            MyAccesibilityService.initialize(this.applicationContext)
        } catch (_: Exception) {
        }

        currentInstance = this

        try { isNotchDevice = NotchPreferences.isNotchDevice(this) } catch (_: Throwable) {}

        // Applies ad unit ids from the cached app detail right away. initAdLoaders, which reads
        // adUnitNativeC, may run before the fetch finishes, and fetchRemoteConfig applies fresher
        // ids afterwards.
        try { RemoteUtils.overrideStaticIDs(MyAppIsland.getAppInstance()?.getAppDetail()) } catch (_: Throwable) {}

        try {
            val loved = StringResolver.getString(this, R.string.loved_by)
            // Falls back to "4M" when there is no app instance, detail or user count. The text
            // takes the form "<loved> <count>+ <users>", so the fallback gives "<loved> 4M+
            // <users>".
            val detail = MyAppIsland.getAppInstance()?.getAppDetail()?.totalusers ?: "4M"
            val users = StringResolver.getString(this, R.string.users)
            lovedByText?.text = "$loved $detail+ $users"
        } catch (_: Exception) {
        }

        try { NotchPreferences.initInstalledVersion(this) } catch (_: Throwable) {}

        try {
            // Posted to the view so the animation starts after the view is attached.
            splashLottie.post { startLoadingAnimation() }
        } catch (_: Exception) {
        }
        try {
            // Handler() binds to the main looper here, so ad loading and the config fetch start
            // after onCreate returns. The fetch callbacks may later call
            // startConfigReadyAndRouting.
            Handler().post {
                initAdLoaders()
                fetchRemoteConfig()
            }
        } catch (_: Exception) {
        }

        try {
            // Premium users go on even when offline, while offline non-premium users get the
            // network dialog instead of the countdown. If the check throws, the countdown starts
            // anyway so the splash still moves on.
            if (NetworkUtils.isNetworkConnected(this) || AppSettings.isAnyFeatureEnabled(this) == true) {
                startInterstitialCountdown()
                BillingManager.syncPurchasesInBackground(applicationContext, "Splash")
            } else {
                showNetworkErrorDialog()
            }
        } catch (e: Exception) {
            startInterstitialCountdown()
        }

        // Hide step views until they are animated in
        cardStep1.visibility = View.INVISIBLE
        txtStep2.visibility = View.INVISIBLE
        txtStep3.visibility = View.INVISIBLE
        // After 800 ms the three step views fade in, 300 ms apart.
        try { Handler().postDelayed({ animateStepViews() }, 800) } catch (_: Exception) {}

        try { txtStep4.text = "V " + "5.6" } catch (_: Exception) {}

        observeFoldingConfig()

        // Runs on an IO coroutine with no lifecycle tie, so it keeps going even if the splash
        // finishes first.
        CoroutineScope(Dispatchers.IO).launch { loadAppsByType(AppRepository.BlockType.ALL, applicationContext) }
        try {
            // In-app messages are suppressed for users with any enabled feature.
            if (AppSettings.isAnyFeatureEnabled(this) == true) {
                FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)
            }
        } catch (_: Exception) {
        }
        MyAppIsland.onAppLaunched(applicationContext)
    }

    /**
     * Nothing loads while MyAppIsland reports missing app data. The splash interstitial and
     * app-open loads run on every call, including each accepted retry. BackgroundTasks.init and
     * the medium native and in-app interstitial loads are guarded by companion flags, so they run
     * once per process. The app-open load needs a non-empty adUnitNativeC and an app-open manager,
     * and it checks the network again inside the background task because the state may change
     * before the task runs.
     */
    private fun initAdLoaders() {
        try {
            islandInstance?.refresh()
        } catch (_: Exception) {
        }
        try {
            if (!MyAppIsland.isAppDataMissing()) {
                if (!tasksInitialized) {
                    tasksInitialized = true
                    BackgroundTasks.init(this)
                }
                if (!MyAppIsland.isSplashAdsMissing()) {
                    BackgroundTasks.execute { InterstitialManager.getInstance()?.loadAd(this) }
                }
                val nativeUnit = adUnitNativeC
                if (nativeUnit != null && !TextUtils.isEmpty(nativeUnit) && MyAppIsland.appOpenAdManager != null) {
                    BackgroundTasks.execute {
                        if (NetworkUtils.isNetworkConnected(this)) {
                            AppOpenManager.loadAd()
                        }
                    }
                }
                InterstitialAdManager.setPromoTitle(MyAppIsland.getPromoTitle())
                InterstitialAdManager.setPromoSubtitle(MyAppIsland.getPromoSubtitle())
                BannerAdManager.attemptCount = 1
                if (!adLoadersStarted) {
                    adLoadersStarted = true
                    NativeAdHelper.isFirstLoad = true
                    BackgroundTasks.execute { NativeAdHelper.loadMediumAd(this) }
                    if (InterstitialAdManager.getInstance() != null) {
                        BackgroundTasks.execute { InterstitialAdManager.getInstance()?.loadInterstitial(this) }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Runs when the config fetch ends, whether it succeeded, failed or was cancelled. With app
     * data present it only starts SDKs and ad loads, and routing is left to the countdown. Without
     * app data it schedules navigation itself, unless navigation was already scheduled or
     * cancelled, the activity is gone, or the user is offline and not premium.
     */
    private fun startConfigReadyAndRouting() {
        // Derived from the store name: "google" gives 1, "fb" gives 2, and anything else, or an
        // error, gives 0. Only the value 2 changes anything below, by loading the
        // InterstitialAdController ad.
        var adsDeviceType = 0

        try {
            if (!MyAppIsland.isAppDataMissing()) {
                try {
                    if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName() == "google") {
                        adsDeviceType = 1
                    } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName() == "fb") {
                        adsDeviceType = 2
                    }
                } catch (_: Exception) {
                    adsDeviceType = 0
                }

                val countryAllowed = MyAppIsland.isCountryAllowed(this)

                // MobileAds.initialize runs once per process, when any of the three conditions
                // holds and an app instance exists. The flag is set before launching, so a second
                // call on the main thread skips this block.
                if ((countryAllowed || MyAppIsland.isYandexNetwork() || MyAppIsland.isAdsEnabledFlag()) && !configCoroutineLaunched && MyAppIsland.getAppInstance() != null) {
                    configCoroutineLaunched = true
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            MobileAds.initialize(MyAppIsland.getAppInstance()!!) {}
                        } catch (_: Exception) {}
                    }
                }

                // Allowed-country users get the AdFlags, InterstitialAds and NativeAdBanner loads.
                // The AdFlags load also needs an ad manager and a connection at that moment.
                if (countryAllowed) {
                    if (MyAppIsland.adManager != null && NetworkUtils.isNetworkConnected(this)) {
                        AdFlags.loadAd()
                    }
                    InterstitialAds.loadAd(this, adId = MyAppIsland.getInterstitialId())
                    NativeAdBanner.preload(this)
                }

                // The AudienceNetworkAds initialization also runs once per process, on an IO
                // coroutine.
                if (!audienceAdsStarted && MyAppIsland.getAppInstance() != null) {
                    audienceAdsStarted = true
                    try {
                        CoroutineScope(Dispatchers.IO).launch {
                            AudienceNetworkAds.initialize(applicationContext)
                        }
                    } catch (_: Exception) {}
                }

                if (adsDeviceType == 2) {
                    try {
                        InterstitialAdController.setPromoTitle(MyAppIsland.getPromoTitle())
                        // The controller's interstitial is requested only the first time in the
                        // process, while the promo title is set on every call.
                        if (!adsLoaded) {
                            adsLoaded = true
                            InterstitialAdController.getOrCreateInstance().loadInterstitialAd(this)
                        }
                    } catch (_: Exception) {}
                }
            } else {
                // A true firstLaunch means scheduleNavigation or cancelNavigation already ran. A
                // late config result must then not schedule navigation again.
                if (MyAppIsland.firstLaunch || this.isDestroyed) return
                try {
                    if (isFinishing || (!NetworkUtils.isNetworkConnected(this) && !AppSettings.isAnyFeatureEnabled(this))) return
                    // Uses the same 250 ms delay as the no-ad exits of the countdown.
                    scheduleNavigation(250)
                } catch (_: Exception) {}
            }
        } catch (_: Exception) {
            // If anything above throws, this applies the same rule as the no-data branch, and only
            // for users who are connected or premium.
            if (!MyAppIsland.firstLaunch && !isDestroyed && !isFinishing) {
                try {
                    if (NetworkUtils.isNetworkConnected(this) || AppSettings.isAnyFeatureEnabled(this)) {
                        scheduleNavigation(250)
                    }
                } catch (_: Exception) {}
            }
        }
    }

    /**
     * Marks navigation as scheduled through firstLaunch, closes the network dialog and stops the
     * countdown so its onFinish cannot fire later. It then posts checkLanguageAndNavigate after
     * innerDelay ms. A second call before the post runs removes the earlier runnable first, so
     * only the latest call navigates. For example, calls with 150 and then 250 give one
     * navigation, 250 ms after the second call.
     */
    fun scheduleNavigation(innerDelay: Long) {
        MyAppIsland.firstLaunch = true
        // Close any network dialog if visible
        dismissLoadingDialog()
        try { if (splashCountDownTimer != null) { splashCountDownTimer?.pause(); splashCountDownTimer?.cancel() } } catch (_: Exception) {}

        // Cancel any previously scheduled navigation
        try { retryHandler?.let { h -> pendingNavigation?.let { run -> h.removeCallbacks(run) } } } catch (_: Exception) {}

        // Schedule navigation after a delay
        try {
            pendingNavigation = Runnable { checkLanguageAndNavigate() }
            // A fresh main-looper Handler is made each time. The old handler's pending post was
            // removed just above.
            retryHandler = Handler()
            pendingNavigation?.let { runnable -> retryHandler?.postDelayed(runnable, innerDelay) }
        } catch (_: Exception) {}
    }

    /**
     * The language screen opens only when it is enabled and isLanguageKeyShown is still false. It
     * receives wantNext=true, and this activity finishes. Every other case goes to navigateNext.
     */
    private fun checkLanguageAndNavigate() {
        if (MyAppIsland.isLanguageScreenEnabled()) {
            if (AppPreferences.getBoolean(this, "isLanguageKeyShown", false)) {
                navigateNext()
                return
            }
            val intent = Intent(this, LanguageActivity::class.java)
            intent.putExtra("wantNext", true)
            startActivity(intent)
            finish()
            return
        }
        navigateNext()
    }

    /**
     * Resets firstLaunch so routing may be scheduled again, and replaces any running countdown.
     * Premium users on a notch device skip the wait. Everyone else waits for a new countdown built
     * with 5000 and 1000, whose onFinish picks an ad or none. Each branch then schedules
     * navigation, either directly or from the ad's completion callback, or shows the network
     * dialog when offline.
     */
    private fun startInterstitialCountdown() {
        MyAppIsland.firstLaunch = false

        try { if (splashCountDownTimer != null) { splashCountDownTimer?.pause(); splashCountDownTimer?.cancel() } } catch (_: Exception) {}

        var isPremium = false
        try { isPremium = AppSettings.isAnyFeatureEnabled(this) } catch (_: Exception) {}

        try {
            // Example: a premium user on a notch device reaches checkLanguageAndNavigate about 20
            // ms later. A premium user without a notch still waits out the countdown and then
            // takes the 250 ms path.
            if (isPremium && isNotchDevice) {
                scheduleNavigation(20)
            } else {
                splashCountDownTimer = object : AdCountdownTimer(5000, 1000, true) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        if (NetworkUtils.isNetworkConnected(this@SplashActivity)) {
                            try {
                                // Premium status is read again at finish time rather than reused
                                // from above.
                                if (AppSettings.isAnyFeatureEnabled(this@SplashActivity) == true) {
                                    scheduleNavigation(250)
                                    return
                                }

                                val countryAllowed = MyAppIsland.isCountryAllowed(this@SplashActivity)
                                // The splash interstitial path is taken only when splash ad data
                                // exists and the country is not allowed. A preloaded ad in any of
                                // the three managers counts as ready, but the ad shown is
                                // InterstitialManager's, and navigation follows 150 ms after its
                                // callback.
                                if (!MyAppIsland.isSplashAdsMissing() && !countryAllowed) {
                                    val hasPreloaded = InterstitialManager.getInterstitialAd() != null ||
                                            (InterstitialAdController.instance != null &&
                                                    InterstitialAdController.interstitialAd != null &&
                                                    InterstitialAdController.interstitialAd?.isAdLoaded == true &&
                                                    InterstitialAdController.interstitialAd?.isAdInvalidated == false) ||
                                            InterstitialAdManager.interstitialAd != null

                                    if (hasPreloaded) {
                                        InterstitialManager.getInstance()?.showAd(this@SplashActivity) { _ -> scheduleNavigation(150) }
                                    } else {
                                        // With no interstitial ready, the order is: an app-open
                                        // ad, then the AdFlags check, then plain navigation after
                                        // 250 ms.
                                        if (!countryAllowed && !MyAppIsland.isSplashSubtitleMissing() && AppOpenManager.canShowAd()) {
                                            AppOpenManager.showAdIfAvailable {
                                                scheduleNavigation(150)
                                            }
                                        } else {
                                            if (countryAllowed && AdFlags.currentAd() != null) {
                                                AdFlags.showAd {
                                                    scheduleNavigation(150)
                                                }
                                            } else {
                                                scheduleNavigation(250)
                                            }
                                        }
                                    }
                                } else {
                                    // Here either the country is allowed or there is no splash ad
                                    // data. An app-open ad needs a disallowed country, splash
                                    // subtitle data and a showable ad. An allowed country shows
                                    // the current AdFlags ad if one is loaded. Example: an allowed
                                    // country with no AdFlags ad loaded navigates after 250 ms.
                                    if (!countryAllowed && !MyAppIsland.isSplashSubtitleMissing() && AppOpenManager.canShowAd()) {
                                        AppOpenManager.showAdIfAvailable {
                                            scheduleNavigation(150)
                                        }
                                    } else {
                                        if (countryAllowed && AdFlags.currentAd() != null) {
                                            AdFlags.showAd {
                                                scheduleNavigation(150)
                                            }
                                        } else {
                                            scheduleNavigation(250)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Any error while choosing an ad still moves on after 250 ms.
                                scheduleNavigation(250)
                            }
                        } else {
                            // Offline at finish: an open dialog is closed first so the new network
                            // dialog does not stack on top of it.
                            try { if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss() } catch (_: Exception) {}
                            showNetworkErrorDialog()
                        }
                    }
                }
                splashCountDownTimer?.start()
            }
        } catch (_: Exception) {}
    }

    /**
     * Drops the pending post and sets firstLaunch to true, so startConfigReadyAndRouting will not
     * schedule again. It then stops the countdown and closes the dialog. Routing restarts through
     * scheduleNavigation or startInterstitialCountdown.
     */
    fun cancelNavigation() {
        // Cancel any pending navigation attempts
        try {
            retryHandler?.let { h ->
                pendingNavigation?.let { run ->
                    h.removeCallbacks(run)
                }
            }
        } catch (_: Exception) {
        }
        MyAppIsland.firstLaunch = true

        try {
            if (splashCountDownTimer != null) {
                splashCountDownTimer?.pause()
                splashCountDownTimer?.cancel()
            }
        } catch (_: Exception) {
        }

        dismissLoadingDialog()
    }


    /**
     * Builds a new non-cancelable, dimmed dialog on each call and stores it in loadingDialog.
     * Before showing it, the method halts the countdown and removes any pending navigation, so the
     * splash stays put while offline. The Retry button calls retryAction and the Quit button calls
     * quitApplication. The dialog is not shown while the activity is finishing.
     */
    private fun showNetworkErrorDialog() {

        try {
            loadingDialog = Dialog(this)
            loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loadingDialog?.setContentView(R.layout.dialog_connection_network)
            loadingDialog?.setCancelable(false)

            val window = loadingDialog?.window
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attributes = window?.attributes
            attributes?.gravity = Gravity.CENTER

            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setDimAmount(0.82f)
            window?.attributes = attributes

            try {
                if (splashCountDownTimer != null) {
                    splashCountDownTimer?.pause()
                    splashCountDownTimer?.cancel()
                }
                retryHandler?.let { h -> pendingNavigation?.let { h.removeCallbacks(it) } }
            } catch (_: Exception) {
            }


            loadingDialog?.findViewById<TextView>(R.id.btnClickRetry)?.setOnClickListener { retryAction() }
            loadingDialog?.findViewById<TextView>(R.id.btnClickQuit)?.setOnClickListener { quitApplication() }

            if (!isFinishing) loadingDialog?.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Does nothing when there is no dialog or it is already hidden.
     */
    private fun dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Chooses the next screen and finishes this one. A welcome offer whose isStepShown flag is
     * still false goes to DynamicInfoActivity. A connected non-premium user with the banner flag
     * on goes to PremiumActivity until the premium show limit is reached. After the limit, or with
     * the flag off, PremiumActivity opens only on a weekday promo or a due review. Premium or
     * offline users, and any error, go to MainActivity.
     */
    private fun navigateNext() {
        try {
            val isStepShown = AppPreferences.getBoolean(this, "isStepShown", false)
            if (MyAppIsland.isWelcomeOffer() && !isStepShown) {
                startActivity(
                    Intent(this, DynamicInfoActivity::class.java).apply {
                        putExtra("wantNext", true)
                    }
                )
                finish()
                return
            } else {
                // Normal flow
                try {
                    if (AppSettings.isAnyFeatureEnabled(this) == false && NetworkUtils.isNetworkConnected(this)) {
                        if (MyAppIsland.isBannerEnabled() == true) {
                            val showLimitReached = (NotchPreferences.isPremiumShowLimitReached(this))
                            if (!showLimitReached) {
                                // The count and date are recorded before the screen starts, so the
                                // limit check on the next launch includes this visit.
                                NotchPreferences.increasePremiumShowCount(this)
                                NotchPreferences.markPremiumShownDate(this)
                                startActivityWithExtras(
                                    PremiumActivity::class.java,
                                    Pair("comesfrom_new", true)
                                )
                            } else {
                                // Example: connected, not premium, banner on, limit reached, and
                                // neither a promo nor a review due leads to MainActivity.
                                if (MyAppIsland.shouldShowWeekdayPromo(this) || MyAppIsland.isReviewDue(this)) {
                                    startActivityWithExtras(
                                        PremiumActivity::class.java,
                                        Pair("comesfrom_new", true)
                                    )
                                } else {
                                    startActivityWithExtras(MainActivity::class.java)
                                }

                            }
                        } else {
                            if (MyAppIsland.shouldShowWeekdayPromo(this) || MyAppIsland.isReviewDue(this)) {
                                startActivityWithExtras(
                                    PremiumActivity::class.java,
                                    Pair("comesfrom_new", true)
                                )
                            } else {
                                startActivityWithExtras(MainActivity::class.java)
                            }
                        }
                    } else startActivityWithExtras(MainActivity::class.java)
                } catch (_: Exception) {
                    startActivityWithExtras(MainActivity::class.java)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Handles taps on the dialog's Retry button. With startTimeMillis at 0, a tap at 1000 ms is
     * ignored, while a tap at 1300 ms runs and resets the mark, so the next accepted tap comes at
     * 2500 ms or later. When online it repeats the onCreate start sequence: loaders, config fetch,
     * a fresh countdown and a purchase sync. When offline it shows a toast and the dialog stays.
     */
    private fun retryAction() {
        // Ignore repeated taps within 1.2 seconds
        val now = System.currentTimeMillis()
        if (now - startTimeMillis >= 1200) {
            startTimeMillis = now
            try {
                if (splashCountDownTimer != null) {
                    splashCountDownTimer?.pause()
                    splashCountDownTimer?.cancel()
                }
            } catch (_: Exception) {
            }
            if (NetworkUtils.isNetworkConnected(this)) {
                MyAppIsland.firstLaunch = false
                dismissLoadingDialog()
                initAdLoaders()
                fetchRemoteConfig()
                startInterstitialCountdown()
                BillingManager.syncPurchasesInBackground(applicationContext, "Splash")
            } else {
                Toast.makeText(this, "Check your internet connection!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity.
     */
    private fun quitApplication() {
        loadingDialog?.dismiss()
        finishAffinity()
    }


    /**
     * Staggers the three step views 300 ms apart, each using fadeInView's default 500 ms duration.
     */
    private fun animateStepViews() {
        fadeInView(cardStep1, 0)
        fadeInView(txtStep2, 300)
        fadeInView(txtStep3, 600)
    }


    /**
     * Copies only Boolean, Int and String extras, and values of other types are dropped without
     * error. This activity finishes after the start, so every route through here leaves the
     * splash.
     */
    private fun startActivityWithExtras(screen: Class<*>, vararg args: Pair<String, Any>) {
        try {
            val intent = Intent(this, screen)
            try {
                for (pair in args) {
                    val type = pair.first
                    val value = pair.second

                    if (value is Boolean) {
                        intent.putExtra(type, value)
                    } else if (value is Int) {
                        intent.putExtra(type, value)
                    } else if (value is String) {
                        intent.putExtra(type, value)
                    }

                }

            } catch (_: Exception) {
            }
            startActivity(intent)
            finish()
        } catch (_: Exception) {
        }
    }

    override fun onBackPressed() {
        if (backPressAllowed) super.onBackPressed()
    }

    /**
     * Each view starts 100 px below its place and fully transparent, then slides up and fades in.
     * It is made visible first because onCreate hid the step views.
     */
    private fun fadeInView(view: View, delay: Long, duration: Long = 500) {
        try {
            view.translationY = 100f
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .translationY(0f)
                .alpha(1f)
                .setStartDelay(delay)
                .setDuration(duration)
                .start()
        } catch (_: Exception) {
        }
    }

    /**
     * Sets firstLaunch to true so a late config callback does not route from this activity. It
     * then stops the countdown, the pending navigation, the animation, the dialog and the folding
     * collection.
     */
    override fun onDestroy() {
        MyAppIsland.firstLaunch = true
        try { if (splashCountDownTimer != null) { splashCountDownTimer?.pause(); splashCountDownTimer?.cancel() } } catch (_: Exception) {}
        try { retryHandler?.let { h -> pendingNavigation?.let { run -> h.removeCallbacks(run) } } } catch (_: Exception) {}

        try { splashLottie.cancelAnimation() } catch (_: Exception) {}
        dismissLoadingDialog()
        foldingJob?.cancel()
        if (currentInstance === this) currentInstance = null

        super.onDestroy()
    }

    /**
     * The countdown pauses while the activity is in the background and resumes in onResume, so no
     * ad or route is chosen while the user is away.
     */
    override fun onPause() {
        try { if (splashCountDownTimer != null) splashCountDownTimer?.pause() } catch (_: Exception) {}
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try { if (splashCountDownTimer != null) splashCountDownTimer?.resume() } catch (_: Exception) {}
    }

    // Stores whether the device has a folding feature or a hinge sensor
    private fun observeFoldingConfig() {
        // The collection is not tied to a lifecycle scope; its job is cancelled in onDestroy.
        foldingJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
                // The hinge angle sensor type exists only from API 30, so older devices count as
                // having no hinge.
                val supportsDynamicSideGesture = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) != null

                val results = WindowInfoTracker.getOrCreate(this@SplashActivity)
                    .windowLayoutInfo(this@SplashActivity)

                // Read once before collecting. If it is already true, the collector writes
                // nothing.
                val status = AppPreferences.getBoolean(applicationContext, "ConfigFoldingStatus", false)

                // collect suspends on the main dispatcher and handles each layout change until the
                // job is cancelled.
                results.collect(FoldingStatusCollector(true, status, this@SplashActivity, supportsDynamicSideGesture))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Fetches and activates remote config with a 15-second minimum interval, then applies each key
     * in its own try so one bad value does not block the rest. A usable appdetail is stored and
     * turned into ad ids and premium state, then startConfigReadyAndRouting runs. A missing or
     * unparsable appdetail, or a failed or cancelled fetch, also leads to
     * startConfigReadyAndRouting, using the values already held.
     */
    private fun fetchRemoteConfig() {
        try {
            InterstitialAdManager.getInstance()
            // getOrCreateInstance makes sure an InterstitialAdController exists before the routing
            // code looks it up. The results of both calls are discarded.
            InterstitialAdController.getOrCreateInstance()

            val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(15)
                .build()
            remoteConfig.setConfigSettingsAsync(configSettings)

            // Only the canceled and failure listeners are bound to this activity, so they are
            // removed when it stops. The complete listener is not bound.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // App detail override
                        try {
                            val appDetailJson = remoteConfig.getString("appdetail")
                            val modelDetailApp: ModelDetailApp? =
                                Gson().fromJson<ModelDetailApp?>(
                                    appDetailJson,
                                    ModelDetailApp::class.java
                                )
                            // Gson returns null for an empty string, so an absent key reaches the
                            // catch below, which routes with the values already held.
                            if (modelDetailApp == null) throw IllegalStateException("appdetail is empty")
                            MyAppIsland.getAppInstance()?.setAppDetail(modelDetailApp)
                            RemoteUtils.overrideStaticIDs(modelDetailApp)
                            MyAppIsland.refreshPremiumStatus(true)
                            startConfigReadyAndRouting()
                            NotchPreferences.setResponseSuccess(this@SplashActivity, true)
                            // A null app detail is rejected above, so the catch below routes
                            // only in place of this path.
                            AppDetailStore.setAppOpenOrInter(modelDetailApp!!.appopenorinter)
                        } catch (e: Exception) {
                            startConfigReadyAndRouting()
                        }
                        // Activation detail parsing override
                        try {
                            // The activation detail is stored even when parsing yields null.
                            val activationJson = remoteConfig.getString("activationdetail")
                            val activationDetail: ModelDetailActivation? =
                                Gson().fromJson<ModelDetailActivation?>(
                                    activationJson,
                                    ModelDetailActivation::class.java
                                )
                            MyAppIsland.getAppInstance()?.setActivationDetail(activationDetail)
                            RemoteUtils.checkManualActivationKey(this@SplashActivity, true)
                        } catch (_: Exception) {
                        }

                        // User MomentList
                        try {
                            // Passed on as raw text, not parsed here; the testimonial key below is
                            // handled the same way.
                            val userMomentJson = remoteConfig.getString("userMoment")
                            MyAppIsland.getAppInstance()
                                ?.setUserMoment(userMomentJson)
                        } catch (_: Exception) {
                        }

                        // User testimonial parsing
                        try {
                            val usertestimonialJson = remoteConfig.getString("usertestimonial")
                            MyAppIsland.getAppInstance()
                                ?.setUserTestimonial(usertestimonialJson)
                        } catch (_: Exception) {
                        }
                        // More apps parsing
                        try {
                            val moreAppsJson = remoteConfig.getString("moreappslist")
                            // A blank value leaves the previous more-apps config in place.
                            if (!moreAppsJson.isBlank()) {
                                val gson = Gson()
                                val moreAppsConfig = gson.fromJson<ModelMoreAppsConfig?>(
                                    moreAppsJson,
                                    ModelMoreAppsConfig::class.java
                                )
                                MyAppIsland.getAppInstance()
                                    ?.setMoreAppsConfig(moreAppsConfig)
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        startConfigReadyAndRouting()
                    }
                }
                .addOnCanceledListener(this@SplashActivity) { startConfigReadyAndRouting() }
                .addOnFailureListener(this@SplashActivity) { startConfigReadyAndRouting() }
        } catch (_: Exception) {
        }
    }


}
