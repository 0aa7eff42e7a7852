/*
 * Loads and shows full-screen interstitial ads, and keeps one pending ResultCallback that is
 * answered once, whether or not an ad appears. loadInterstitial caches a Google Mobile Ads
 * interstitial in the companion's shared state. showAd first applies the skip counters and then
 * calls showInterstitial. showInterstitial tries each ready source in turn: InterstitialManager,
 * this class's cached ad, and then, after a countdown behind a loading dialog,
 * InterstitialAdController and InterstitialAds. Every path that shows nothing calls the callback
 * with "" and clears it, so a waiting caller can go on.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.ads.AdCountdownTimer
import app.ads.ResultCallback
import app.nativead.InterstitialAds
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdManager {

    companion object {
        /**
         * getInstance creates this on its first call and returns the same object after that. All
         * ad state sits in the companion, so it is shared no matter which instance is used.
         */
        private var instance: InterstitialAdManager? = null
        /**
         * Holds the loaded ad. It is set in onAdLoaded and cleared when the ad is dismissed, fails
         * to show or fails to load, so non-null means an unused ad is ready.
         */
        var interstitialAd: InterstitialAd? = null
        /**
         * A cycle position from 1 up to MyAppIsland.discountPercent; showAd uses it to decide
         * whether the last fallback source in onFinish is allowed.
         */
        var adIndex = 0
        /**
         * Counts skipped showAd calls; an ad is attempted only once it reaches
         * MyAppIsland.maxRetries.
         */
        var showCounter = 0
        var adShowing = false
        /**
         * Set to true when a load fails; nothing in this class sets it back to false.
         */
        var adLoadFailed = false
        /**
         * Guards against overlapping loads; every early exit in loadInterstitial resets it, and
         * the load callbacks reset it too.
         */
        var loading = false
        /**
         * Only one caller waits at a time: each path calls onResult("") and then nulls this field,
         * so the callback runs at most once.
         */
        var adCallback: ResultCallback? = null

        /** Yandex interstitial and rewarded unit ids (remote config promo title/subtitle), set at splash. */
        private var promoTitle: String? = null
        private var promoSubtitle: String? = null

        fun setPromoTitle(value: String?) {
            promoTitle = value
        }

        fun setPromoSubtitle(value: String?) {
            promoSubtitle = value
        }


        fun getInstance(): InterstitialAdManager? {
            if (instance == null) {
                instance = InterstitialAdManager()
            }
            return instance
        }
    }

    /**
     * The setters are private, so only showLoadingDialog and showInterstitial replace these; other
     * classes can only read or dismiss them.
     */
    var loadingDialog: Dialog? = null
        private set
    var countdownTimer: AdCountdownTimer? = null
        private set

    /**
     * Any exception from dismiss is swallowed, so callers can call this even when no dialog was
     * ever made.
     */
    fun dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    fun showLoadingDialog(activity: Activity) {
        // Closes any earlier dialog first, so at most one tracked loading dialog is on screen.
        dismissLoadingDialog()
        loadingDialog = Dialog(activity)
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog?.setContentView(R.layout.dialog_loading)
        // The dialog can't be cancelled, so the user waits until the countdown or an ad dismisses
        // it.
        loadingDialog?.setCancelable(false)

        val window = loadingDialog?.window
        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val windowLayoutParams = window?.attributes
        windowLayoutParams?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Dims the screen behind the dialog to 82%; the attributes are written back on the next
        // line so the CENTER gravity takes effect.
        window?.setDimAmount(0.82f)
        window?.setAttributes(windowLayoutParams)
        try {
            // Showing a dialog on a finishing activity can throw, so it is skipped; any other
            // failure to show is ignored.
            if (!activity.isFinishing) {
                loadingDialog?.show()
            }
        } catch (e: Exception) {
        }
    }


    fun loadInterstitial(activity: Activity) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            return
        }
        if (AppSettings.isAnyFeatureEnabled(activity)) {
            return
        }
        // If a load is already under way, this call does nothing and waits for that load's
        // callback.
        if (loading) {
            return
        }
        loading = true
        try {
            val dynamicDetailsInstance = MyAppIsland.appInstance
            // Without app details nothing can be loaded; loading is reset so a later call can try
            // again.
            if (dynamicDetailsInstance?.appDetails == null) {
                loading = false
                return
            }

            // 0 means unknown, 1 means the store name equals "google" and 2 means "fb", ignoring
            // case; any error while reading the name gives 0.
            var storeType = 0
            try {
                if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName.equals("google", ignoreCase = true)) {
                    storeType = 1
                } else if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName.equals("fb", ignoreCase = true)) {
                    storeType = 2
                }
            } catch (e: Exception) {
                storeType = 0
            }

            // A load runs only when no ad is cached and the store type is 1. For example,
            // storeName "fb" gives 2, and the method returns here.
            if (interstitialAd != null || storeType != 1) {
                loading = false
                return
            }

            val adUnit = SplashActivity.advertisementID

            // A load also needs a non-empty unit id from SplashActivity and app data that is not
            // missing; otherwise the cached ad and the loading flag are reset.
            if (adUnit != null && !TextUtils.isEmpty(adUnit) && !MyAppIsland.isAppDataMissing()) {
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    activity,
                    adUnit,
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            loading = false
                            InterstitialAdManager.interstitialAd = interstitialAd
                            // The content callback is set before the ad is stored for showing, so
                            // every later show reports dismissal or failure back here.
                            interstitialAd.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    // After dismissal the caller's callback runs first, then a new
                                    // ad is loaded so the next showAd finds one ready.
                                    override fun onAdDismissedFullScreenContent() {
                                        InterstitialAdManager.interstitialAd = null
                                        adShowing = false
                                        if (adCallback != null) {
                                            adCallback?.onResult("")
                                            adCallback = null
                                        }
                                        loadInterstitial(activity)
                                    }

                                    // A failed show clears the ad and answers the callback, but
                                    // unlike dismissal it does not start a new load.
                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        InterstitialAdManager.interstitialAd = null
                                        adShowing = false
                                        if (adCallback != null) {
                                            adCallback?.onResult("")
                                            adCallback = null
                                        }
                                    }

                                    override fun onAdShowedFullScreenContent() {
                                        adShowing = true
                                    }
                                }
                        }

                        // On failure the other sources are warmed up instead:
                        // InterstitialAdController when MyAppIsland.isFbAdNetwork is set, and
                        // InterstitialAds in any case. Each is loaded only if it has no ad yet.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            interstitialAd = null
                            loading = false
                            adLoadFailed = true

                            if (MyAppIsland.isFbAdNetwork) {
                                if (InterstitialAdController.interstitialAd == null) {
                                    InterstitialAdController.getOrCreateInstance().loadInterstitialAd(activity)
                                }
                            }
                            if (InterstitialAds.getInterstitialAd() == null) {
                                InterstitialAds.loadAd(activity, false, MyAppIsland.promoTitle)
                            }

                        }
                    })
            } else {
                interstitialAd = null
                loading = false
            }
        } catch (ex: Exception) {
        }
    }

    fun showAd(activity: Activity, callback: ResultCallback?) {
        // The callback is stored before any check. While an app open ad is showing this returns
        // early and reports back to it right away.
        adCallback = callback
        if (AppOpenManager.isShowing) {
            adCallback?.onResult("")
            adCallback = null
            return
        }

        // Each of these early exits answers the callback with "" and shows nothing.
        if (AppSettings.isAnyFeatureEnabled(activity)) {
            if (adCallback != null) {
                adCallback?.onResult("")
                adCallback = null
            }
            return
        }

        if (MyAppIsland.isAppDataMissing()) {
            if (adCallback != null) {
                adCallback?.onResult("")
                adCallback = null
            }
            return
        }

        // Besides answering the callback, this case calls InterstitialAdController.openUrlInChrome
        // with a null argument instead of showing an ad.
        if (MyAppIsland.isSplashTitleEmpty) {
            if (adCallback != null) {
                adCallback?.onResult("")
                adCallback = null
            }
            InterstitialAdController.getOrCreateInstance().openUrlInChrome(activity, null)
            return
        }

        // With discountPercent 3 and adIndex 0, successive calls give adIndex 1, 2, 3 with
        // resetIndex false, and then adIndex 1 with resetIndex true. If discountPercent is 1 or
        // less, resetIndex stays true.
        var resetIndex = true
        if (MyAppIsland.discountPercent > 1) {
            if (adIndex < MyAppIsland.discountPercent) {
                adIndex++
                resetIndex = false
            } else {
                adIndex = 1
            }
        }
        // Only every n-th call shows an ad; skipped calls just report back to the callback
        if (MyAppIsland.maxRetries > 1) {
            // With maxRetries 3 and showCounter 0, calls 1 to 3 only count up to 3 and call 4
            // shows, resetting to 1. After that, every third call shows; adIndex moves on even on
            // skipped calls.
            if (showCounter >= MyAppIsland.maxRetries) {
                showCounter = 1
                showInterstitial(activity, resetIndex)
                return
            }
            if (adCallback != null) {
                adCallback?.onResult("")
                adCallback = null
            }
            showCounter++
            return
        }
        showInterstitial(activity, resetIndex)
    }

    /**
     * Universal Show Function (AdMob -> Facebook -> Yandex)
     */
    fun showInterstitial(activity: Activity, resetIndexAllowed: Boolean) {
        // InterstitialManager's ad comes first and takes over the callback. If show throws,
        // showCounter and adIndex are set to their limits so the next showAd tries again at once.
        if (InterstitialManager.getInterstitialAd() != null) {
            InterstitialManager.getInstance().callback = adCallback
            try {
                InterstitialManager.getInterstitialAd()?.show(activity)
                return
            } catch (ex: Exception) {
                adCallback?.onResult("")
                adCallback = null
                showCounter = MyAppIsland.maxRetries
                if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
                return
            }
        }

        // This class's cached ad comes next; its content callback, set in onAdLoaded, answers
        // adCallback.
        if (interstitialAd != null) {
            try {
                interstitialAd?.show(activity)
                return
            } catch (ex: Exception) {
                adCallback?.onResult("")
                adCallback = null
                showCounter = MyAppIsland.maxRetries
                if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
                return
            }
        }

        // An earlier countdown is stopped before a new one is made, so two timers never act on the
        // same callback.
        try {
            countdownTimer?.cancel()
            countdownTimer?.reset()
        } catch (e: Exception) {
        }

        // With no network and no InterstitialAds ad loaded, nothing could appear during the wait,
        // so the call gives up right away.
        val networkAvailable = NetworkUtils.isNetworkConnected(activity)
        if (!networkAvailable && InterstitialAds.getInterstitialAd() == null) {
            adCallback?.onResult("")
            adCallback = null
            showCounter = MyAppIsland.maxRetries
            if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
            return
        }

        // A load is started here only when no ad is cached and isCountryAllowed returns false;
        // loadInterstitial still applies its own checks.
        if (interstitialAd == null && !MyAppIsland.isCountryAllowed(activity)) {
            loadInterstitial(activity)
        }

        showLoadingDialog(activity)
        // Each tick writes the current elapsedRealtime into BannerAdManager.lastRequestTime. If an
        // ad has arrived and no app open ad is showing, the tick stops the timer, closes the
        // dialog and shows the ad.
        countdownTimer = object : AdCountdownTimer(5000, 1000, true) {
            override fun onTick(millisUntilFinished: Long) {
                BannerAdManager.lastRequestTime = SystemClock.elapsedRealtime()
                if (!AppOpenManager.isShowing && interstitialAd != null) {
                    try {
                        countdownTimer?.cancel()
                        countdownTimer?.reset()
                    } catch (e: Exception) {
                    }
                    dismissLoadingDialog()
                    adShowing = true
                    try {
                        interstitialAd?.show(activity)
                    } catch (ex: Exception) {
                        adCallback?.onResult("")
                        adCallback = null
                        showCounter = MyAppIsland.maxRetries
                        if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
                    }
                }
            }

            // When the wait runs out, an app open ad on screen wins: the call gives up and
            // counters are set to their limits. Otherwise the sources are tried in order: this
            // class's ad, InterstitialAdController's ad, then InterstitialAds.
            override fun onFinish() {
                BannerAdManager.lastRequestTime = SystemClock.elapsedRealtime()
                dismissLoadingDialog()
                if (AppOpenManager.isShowing) {
                    showCounter = MyAppIsland.maxRetries
                    if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
                    adCallback?.onResult("")
                    adCallback = null
                    return
                }
                if (interstitialAd != null) {
                    adShowing = true
                    try {
                        interstitialAd?.show(activity)
                        return
                    } catch (ex: Exception) {
                        adCallback?.onResult("")
                        adCallback = null
                        showCounter = MyAppIsland.maxRetries
                        if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
                        return
                    }
                }

                val fbManager = InterstitialAdController.getOrCreateInstance()
                val fbAd = InterstitialAdController.interstitialAd
                // InterstitialAdController's ad is used only when it is loaded and not
                // invalidated; it is given the callback through dismissCallback.
                if (fbManager != null && fbAd != null && fbAd.isAdLoaded && !fbAd.isAdInvalidated) {
                    adShowing = true
                    fbManager.dismissCallback = adCallback
                    try {
                        fbAd.show()
                        return
                    } catch (ex: Exception) {
                        adCallback?.onResult("")
                        adCallback = null
                        showCounter = MyAppIsland.maxRetries
                        if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
                        return
                    }
                }

                // InterstitialAds is tried only on calls where resetIndex was true, for example
                // one call in three when discountPercent is 3. It gets the callback through
                // setPendingCallback.
                if (resetIndexAllowed) {
                    val yandexAd = InterstitialAds.getInterstitialAd()
                    if (yandexAd != null) {
                        adShowing = true
                        InterstitialAds.setPendingCallback(adCallback)
                        try {
                            yandexAd.show(activity)
                            return
                        } catch (ex: Exception) {
                            adCallback?.onResult("")
                            adCallback = null
                            showCounter = MyAppIsland.maxRetries
                            adIndex = MyAppIsland.discountPercent
                            return
                        }
                    }
                }

                // No source was ready. The counters are set to their limits so the next showAd
                // tries at once, the callback is answered, and openUrlInChrome is called with
                // null.
                showCounter = MyAppIsland.maxRetries
                if (resetIndexAllowed) adIndex = MyAppIsland.discountPercent
                adCallback?.onResult("")
                adCallback = null
                InterstitialAdController.getOrCreateInstance().openUrlInChrome(activity, null)
            }
        }
        (countdownTimer as AdCountdownTimer).start()

    }
}
