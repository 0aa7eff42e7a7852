/*
 * Holds one cached Yandex interstitial ad and shows it in two ways: on a counted schedule that
 * ends in a ResultCallback (requestShow), or as a reward-style show that ends in a RewardCallback
 * (showWithReward). Both paths start a load if no ad is cached, put up a non-cancelable loading
 * dialog and start a countdown timer. The timer shows the ad once it has loaded, or its finish
 * releases the callback with an empty or failed result. The load and event listeners write back
 * into the shared fields and into flags of InterstitialAdManager and RewardedAdManager2, so a load
 * failure here can also close those managers' dialogs and release their callbacks. There is one
 * field each for the pending callback, reward callback, timer and dialog, and each new request
 * overwrites them.
 */
package app.nativead

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import app.ads.AdCountdownTimer
import app.ads.ResultCallback
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.helpers.RewardedAdManager2
import com.zentenix.notchscreenview.utils.AppSettings
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

/**
 * The state is process-wide: every caller shares the same cached ad, flags and callbacks, and no
 * synchronization guards them.
 */
object InterstitialAds {

    /**
     * Set on a successful load or through setInterstitialAd. Cleared after a dismiss, a failed
     * show or a failed load, so a null value means the next show must load first.
     */
    private var interstitialAd: InterstitialAd? = null
    private var adLoader: InterstitialAdLoader? = null
    /**
     * Guards loadAd against overlapping requests. Each early return after it is set must reset it,
     * or no later load could start.
     */
    private var isLoading = false
    private var loadingDialog: Dialog? = null
    private var timer: AdCountdownTimer? = null
    /**
     * Callback of the requestShow path. It is released with an empty result and then nulled on
     * each outcome the code handles.
     */
    private var pendingCallback: ResultCallback? = null
    private var rewardCallback: RewardCallback? = null
    /**
     * Wall-clock time for the 700 ms debounce in showWithReward. ShowDelayTimer also stamps it on
     * each tick, so calls that arrive within 700 ms of a tick are dropped.
     */
    private var lastShowTime: Long = 0

    /**
     * Starts an asynchronous load only when the device is connected, no AppSettings feature is
     * enabled, no load is running, app details exist and no ad is cached. The result arrives
     * through InterstitialLoadListener. ignoreAdStatus lets a load go ahead when adstatus is not
     * "1", but an empty adId always stops it.
     */
    fun loadAd(activity: Activity,ignoreAdStatus :Boolean=false,
               adId: String?){
        if (!NetworkUtils.isNetworkConnected(activity)) return
        if (AppSettings.isAnyFeatureEnabled(activity)) return
        if (isLoading) return
        // Set before the try, so each early return below clears it again.
        isLoading = true

        try {
            val appIs = MyAppIsland.getAppInstance()
            val appDe = appIs?.getAppDetails()

            if (appDe == null) {
                isLoading = false
                return
            }

            if (interstitialAd == null) {
                val adSta = appDe!!.adstatus
                // True for any adstatus other than "1" (case ignored). For example, "0" blocks
                // loading unless ignoreAdStatus is set.
                var adStat: Boolean = !adSta.equals("1", true)

                // The ad status check is skipped when ignoreAdStatus is set
                if (TextUtils.isEmpty(adId) || ((TextUtils.isEmpty(adSta) || adStat) && !ignoreAdStatus)) {
                    interstitialAd = null
                    isLoading = false
                    return
                }


                adLoader = InterstitialAdLoader(activity).apply {
                    setAdLoadListener(InterstitialLoadListener())
                }

                // isLoading stays true until the listener reports success or failure.
                adLoader?.loadAd(AdRequestConfiguration.Builder(adId).build())
            } else {
                // An ad is already cached, so there is nothing to load and the flag is released.
                isLoading = false
            }
        } catch (e: Exception) {
        }
    }

    // Load listener
    private class InterstitialLoadListener : InterstitialAdLoadListener {
        /**
         * The event listener is attached here so that show, dismiss and failure events of this ad
         * reach the handlers below.
         */
        override fun onAdLoaded(ad: InterstitialAd) {
            isLoading = false
            interstitialAd = ad

            interstitialAd?.setAdEventListener(InterstitialEventListener())
        }

        /**
         * First releases whichever waiter owns a visible loading dialog: this object's
         * pendingCallback, or else InterstitialAdManager's callback when that manager has no ad,
         * no load and no show in progress. It then does the same on the reward side, with this
         * object's rewardCallback or else RewardedAdManager2's. Callbacks are released only while
         * the matching dialog is showing, so a failure that arrives after the dialog closed does
         * nothing more.
         */
        override fun onAdFailedToLoad(error: AdRequestError) {
            interstitialAd = null
            isLoading = false


            if (pendingCallback != null ) {
                try {
                    var  loadingDialog = loadingDialog
                    if (loadingDialog != null  && loadingDialog!!.isShowing()) {

                        try {

                            if (getTimer() != null) {
                                getTimer()!!.cancel()
                                getTimer()!!.reset()
                            }

                        } catch (e: Exception ) {
                        }
                        dismissLoadingDialog()

                        // Sets the counter equal to the interval so the next requestShow shows at
                        // once. For example, with an interval of 3, adIndex becomes 3 and matches.
                        InterstitialAdManager.adIndex = MyAppIsland.getDiscountPercent()
                        if (pendingCallback != null) {
                            pendingCallback!!.onResult("")
                            pendingCallback = null
                        }
                    }
                } catch (e: Exception) {
                }
            }

            else if (
                InterstitialAdManager.adCallback != null &&
                InterstitialAdManager.interstitialAd == null &&
                !InterstitialAdManager.loading&&
                !InterstitialAdManager.adShowing
            ) {
                try{
                    val ama = InterstitialAdManager.Companion.getInstance()
                    if (ama!!.loadingDialog != null) {
                        val loadingDialog = ama!!.loadingDialog
                        if (loadingDialog != null  && loadingDialog.isShowing()){

                                try {

                                    if (InterstitialAdManager.Companion.getInstance()!!.countdownTimer != null) {
                                        InterstitialAdManager.Companion.getInstance()!!.countdownTimer!!
                                            .cancel()
                                        InterstitialAdManager.Companion.getInstance()!!.countdownTimer!!
                                            .reset()
                                    }

                                } catch (e: Exception) {
                                }

                            InterstitialAdManager.Companion.getInstance()?.dismissLoadingDialog()

                            // Sets the other manager's showCounter from
                            // MyAppIsland.getMaxRetries(), as onAdFailedToShow does.
                            InterstitialAdManager.showCounter = MyAppIsland.getMaxRetries()
                            if (InterstitialAdManager.adCallback != null) {
                                InterstitialAdManager.adCallback?.onResult( "" )
                                InterstitialAdManager.adCallback = null
                            }
                        }
                    }

                }catch (e: Exception){
                }


            }


            // Reward side: this object's own reward request takes priority over
            // RewardedAdManager2's.
            if (rewardCallback != null) {
                val loadingDialog = loadingDialog
                if (loadingDialog != null && loadingDialog.isShowing) {

                    try {

                        if (getTimer() != null) {
                            getTimer()!!.cancel()
                            getTimer()!!.reset()
                        }

                    } catch (e: Exception) {
                    }
                    dismissLoadingDialog()
                    if (rewardCallback != null) {
                        rewardCallback!!.onFailed("")
                        rewardCallback = null
                    }
                }
            }

            else if (RewardedAdManager2.rewardCallback != null  &&
                RewardedAdManager2.rewardedAd == null  &&
                !RewardedAdManager2.isLoading &&
                !RewardedAdManager2.showingAd){


                try {
                    val loadingDialog: Dialog? = RewardedAdManager2.loadingDialog
                    if (loadingDialog  != null  && loadingDialog.isShowing()) {

                        try {

                            if (RewardedAdManager2.countdownTimer != null) {
                                RewardedAdManager2.countdownTimer!!.cancel()
                                RewardedAdManager2.countdownTimer!!.reset()
                            }

                        } catch (e: Exception) {
                        }

                        // RewardedAdManager2 has its own dialog and timer, which are stopped
                        // before its callback gets onFailed.
                        RewardedAdManager2.hideLoadingDialog()
                        if (RewardedAdManager2.rewardCallback  != null) {
                            RewardedAdManager2.rewardCallback!!.onFailed("")
                            RewardedAdManager2.rewardCallback = null
                        }
                    }
                } catch (e: Exception) {
                }

            }


        }
    }

    private class InterstitialEventListener : InterstitialAdEventListener {
        /**
         * Marks both managers as showing, so the fallback branches in onAdFailedToLoad leave their
         * callbacks alone while this ad is on screen. The show count restarts at 1.
         */
        override fun onAdShown() {
            InterstitialAdManager.adShowing = true
            RewardedAdManager2.showingAd = true
            InterstitialAdManager.adIndex = 1
        }
        /**
         * A dismissal counts as a completed view: a reward callback receives onReward and then
         * onDismiss, and a pending callback gets an empty result. The listener is detached and the
         * cache cleared, so the next show loads a fresh ad.
         */
        override fun onAdDismissed() {
            interstitialAd?.setAdEventListener(null)
            interstitialAd = null
            InterstitialAdManager.adShowing = false
            RewardedAdManager2.showingAd = false
            if (pendingCallback != null) {
                pendingCallback!!.onResult("")
                pendingCallback = null
            }
            if (rewardCallback != null) {
                rewardCallback!!.onReward("")
                rewardCallback!!.onDismiss("")
                rewardCallback = null
            }

        }
        /**
         * Like a dismissal but with no reward. The counter is set to the interval so the next
         * requestShow tries again at once, and a reward callback gets onFailed.
         */
        override fun onAdFailedToShow(adError: AdError) {
            interstitialAd?.setAdEventListener(null)
            interstitialAd = null
            InterstitialAdManager.adShowing = false
            RewardedAdManager2.showingAd = false
            InterstitialAdManager.showCounter = MyAppIsland.getMaxRetries()
            InterstitialAdManager.adIndex = MyAppIsland.getDiscountPercent()
            if (pendingCallback != null) {
                pendingCallback!!.onResult("")
                pendingCallback = null
            }
            if (rewardCallback != null) {
                rewardCallback!!.onFailed("")
                rewardCallback = null
            }
        }
        override fun onAdClicked() {}
        override fun onAdImpression(data: ImpressionData?) {}
    }

    // Show ad with callback
    fun requestShow(activity: Activity, callback: ResultCallback?) {


        // The callback is stored before the ads-removed check. When ads are removed it is
        // released at once with an empty result.
        pendingCallback = callback
        if (AppOpenManager.isAdsRemoved()) {
            if (pendingCallback != null) {
                pendingCallback!!.onResult("")
                pendingCallback = null
            }
            return
        }


        if (MyAppIsland.isAppDataMissing()) {

            if (pendingCallback != null){
                pendingCallback!!.onResult("")
                pendingCallback = null

            }

            return
        }

        if (AppSettings.isAnyFeatureEnabled(activity)){

            if (pendingCallback != null){
                pendingCallback!!.onResult("")
                pendingCallback = null

            }
            return
        }

        val promoTitle = MyAppIsland.getPromoTitle()
        if (promoTitle == null || promoTitle.isEmpty()) {
            if (pendingCallback != null) {
                pendingCallback!!.onResult("")
                pendingCallback = null
            }
            return
        }


        // With an interval above 1, the ad is shown only when the counter reaches it
        if (MyAppIsland.getDiscountPercent() > 1) {
            // Example with an interval of 3 and adIndex 1: the first two calls return empty and
            // raise adIndex to 2 and then 3. The third call matches, resets it to 1 and shows.
            if (MyAppIsland.getDiscountPercent() == InterstitialAdManager.adIndex) {
                InterstitialAdManager.adIndex = 1
                showLoadedAd(activity,promoTitle)
                return
            }


            if (pendingCallback != null){
                pendingCallback!!.onResult("")
                pendingCallback = null

            }
            InterstitialAdManager.adIndex = InterstitialAdManager.adIndex+1
            return
        }

        // An interval of 1 or less shows on every call.
        showLoadedAd(activity,promoTitle)

    }

    /**
     * Calls within 700 ms of the last accepted call or timer tick are dropped without touching any
     * callback. Otherwise it clears pendingCallback and stores the reward callback. When no ad is
     * cached, it needs a non-empty adId and a connection, and it starts a load before the
     * ShowDelayTimer begins.
     */
    fun showWithReward(activity: Activity,callbackReward: RewardCallback,adId: String?){


        val now = System.currentTimeMillis()
        if (now - lastShowTime < 700) { // 700ms debounce
            return
        }
        lastShowTime = now
        pendingCallback = null

        this.rewardCallback = callbackReward

        if (AppOpenManager.isAdsRemoved()) return

        try {
            // Stops a countdown left from an earlier request, so two timers cannot both try to
            // show the ad.
            if (timer != null) {
                timer!!.cancel()
                timer!!.reset()

            }
        } catch (e: Exception) {
        }

        if ((adId == null || adId.isEmpty()) && interstitialAd == null) {

            if (rewardCallback != null) {
                rewardCallback!!.onFailed("")
                rewardCallback = null
            }
            return
        }

        if (!NetworkUtils.isNetworkConnected(activity) && interstitialAd == null ){

            if (rewardCallback != null) {
                rewardCallback!!.onFailed("")
                rewardCallback = null
            }
            return
        }

        // Called without ignoreAdStatus, so the adstatus rule in loadAd still applies.
        if (interstitialAd == null) loadAd(activity,adId =  adId)

        showLoadingDialog(activity)

        timer = ShowDelayTimer(activity)
        timer!!.start()

    }


    /**
     * Runs for 6000 ms with 1000 ms ticks. A tick shows a cached ad only once no more than 4200 ms
     * remain, so the dialog stays up for at least 1800 ms even when an ad is ready. On finish, a
     * cached ad is still shown; otherwise the reward callback gets onFailed.
     */
    private class ShowDelayTimer(private val activity: Activity) :
        AdCountdownTimer(6000, 1000, true){
        override fun onTick(millisUntilFinished: Long) {
            lastShowTime = System.currentTimeMillis()

            if (AppOpenManager.isAdsRemoved()) return
            if (interstitialAd != null && millisUntilFinished <= 4200) {
                try {
                    // The timer stops itself before showing, so onFinish does not show the same ad
                    // again.
                    if (timer != null) {

                        timer!!.cancel()
                        timer!!.reset()
                    }
                }catch (e: Exception){
                }

                dismissLoadingDialog()
                // The flags are raised before show() because onAdShown arrives only later from the
                // SDK.
                InterstitialAdManager.adShowing = true
                RewardedAdManager2.showingAd = true
                interstitialAd?.show(activity)
            }
        }

        override fun onFinish() {
            lastShowTime = System.currentTimeMillis()


            dismissLoadingDialog()
            if (AppOpenManager.isAdsRemoved()) return
            if (interstitialAd != null){
                RewardedAdManager2.showingAd = true
                interstitialAd?.show(activity)
            }else{
                if (rewardCallback  != null){
                    rewardCallback!!.onFailed("")
                    rewardCallback  = null
                }
            }
        }

    }
    /**
     * Shared tail of requestShow: stops any running timer, loads with the promo title as id if
     * needed, then waits on FallbackTimer.
     */
    private fun showLoadedAd(activity: Activity,id: String) {
        try {
            if (timer != null) {
                timer!!.cancel()
                timer!!.reset()

            }
        } catch (e: Exception) {
        }


        // Without a connection the request is refused only when no ad is cached. A cached ad is still shown.
        if (!NetworkUtils.isNetworkConnected(activity) && interstitialAd == null ){

            if (pendingCallback != null){
                pendingCallback!!.onResult("")
                pendingCallback = null

            }
            InterstitialAdManager.adIndex = MyAppIsland.getDiscountPercent()
            return
        }

        // Called without ignoreAdStatus, so the adstatus rule in loadAd applies here too.
        if (interstitialAd == null) loadAd(activity , adId = id)

        showLoadingDialog(activity)

        timer = FallbackTimer(activity)
        timer!!.start()

    }

    /**
     * Runs for 5000 ms with 1000 ms ticks and the same 4200 ms threshold, so the dialog stays up
     * for at least 800 ms. Each tick and the finish stamp BannerAdManager.lastRequestTime with
     * elapsedRealtime. On finish with no ad, the counter is set to the interval and the pending
     * callback released empty, so the next requestShow tries again.
     */
    private class FallbackTimer(private val activity: Activity) :
        AdCountdownTimer(5000, 1000, true){
        override fun onTick(millisUntilFinished: Long) {
            BannerAdManager.lastRequestTime = SystemClock.elapsedRealtime()

            if (AppOpenManager.isAdsRemoved()) return
            if (interstitialAd != null && millisUntilFinished <= 4200) {
                try {
                    if (timer != null) {

                        timer!!.cancel()
                        timer!!.reset()

                    }
                }catch (e: Exception){
                }

                dismissLoadingDialog()

                InterstitialAdManager.adShowing = true
                interstitialAd?.show(activity)
            }
        }

        override fun onFinish() {
            BannerAdManager.lastRequestTime = SystemClock.elapsedRealtime()

            dismissLoadingDialog()
            if (AppOpenManager.isAdsRemoved()) return
            if (interstitialAd != null){
                InterstitialAdManager.adShowing = true
                interstitialAd?.show(activity)
            }else{

                InterstitialAdManager.adIndex = MyAppIsland.getDiscountPercent()
                if (pendingCallback != null){
                    pendingCallback!!.onResult("")
                    pendingCallback = null
                }
            }
        }
    }


    /**
     * Any earlier dialog is dismissed first and the field replaced, so only the newest dialog is
     * tracked. The dialog is full width, centered, dimmed to 0.82 and not cancelable, so it closes
     * only through a timer or listener path. It is not shown while the activity is finishing, but
     * the field still holds it.
     */
    private fun showLoadingDialog(activity: Activity) {
        dismissLoadingDialog()
        loadingDialog = Dialog(activity)
        loadingDialog!!.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog!!.setContentView(R.layout.dialog_loading)
        loadingDialog!!.setCancelable(false)
        val win = loadingDialog!!.getWindow()
        win?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        loadingDialog!!.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = win?.attributes
        wlp?.gravity = Gravity.CENTER
        win?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        win?.setDimAmount(0.82f)
        win?.attributes = wlp
        try {
            if (!activity.isFinishing) loadingDialog!!.show()
        } catch (ignored: Exception) {
        }
    }


    /**
     * Errors while dismissing are swallowed so the timer and listener paths carry on to release
     * their callbacks.
     */
    private fun dismissLoadingDialog() {

        try {
            if (loadingDialog != null && loadingDialog!!.isShowing()) loadingDialog!!.dismiss()
        } catch (ignored: Exception) {
        }
    }


    /**
     * Accessors let other classes read this object's shared state directly.
     */
    fun getRewardCallback(): RewardCallback?{
        return rewardCallback
    }

    fun getLoadingDialog(): Dialog?{
        return loadingDialog
    }

    fun getInterstitialAd(): InterstitialAd?{
        return interstitialAd
    }
    fun getPendingCallback(): ResultCallback?{
        return pendingCallback
    }
    fun getTimer(): AdCountdownTimer?{
        return timer
    }

    /**
     * These setters replace state without cancelling the timer, dismissing the dialog or releasing
     * the callback being replaced.
     */
    fun setRewardCallback(f:RewardCallback?){
         rewardCallback =f
    }
    fun setLastShowTime(f:Long){
         lastShowTime = f
    }
    fun setLoading(f:Boolean){
         isLoading = f
    }

    fun setInterstitialAd(f: InterstitialAd?){
         interstitialAd =f
    }

    fun setPendingCallback(f:ResultCallback?){
        pendingCallback =f
    }
}
