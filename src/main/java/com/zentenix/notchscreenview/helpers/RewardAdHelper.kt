/*
 * Keeps at most one rewarded ad cached and shows it on request. If none is cached, it starts a
 * load, shows a non-cancelable dimmed dialog, and after a fixed 3-second countdown either shows
 * the ad or reports failure. The stored rewardCallback receives onReward, onDismiss or onFailed
 * and is cleared after dismissal or failure. The cached rewardedAd, isLoading and isShowingAd are
 * shared with the nested load and full-screen callback classes. Those classes fill the cache on
 * load and empty it after dismissal or a show failure, so each ad is shown at most once.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.ads.AdCountdownTimer
import app.nativead.InterstitialAds
import app.nativead.RewardCallback
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object RewardAdHelper {
    /**
     * showLoadingDialog dismisses any earlier dialog first, so at most one is referenced here.
     */
    var loadingDialog: Dialog? = null
    /**
     * Holds the countdown timer that waits for a load, not an ad; each new wait cancels and resets
     * the previous one.
     */
    var interstitialAd: AdCountdownTimer? = null
    var rewardedAd: RewardedAd? = null
    /**
     * Blocks overlapping loads: set just before RewardedAd.load and cleared in both load
     * callbacks.
     */
    var isLoading = false
    var isShowingAd = false
    var rewardCallback: RewardCallback? = null
    /**
     * Wall-clock time of the last accepted showRewardAd call, used for its 700 ms debounce.
     */
    private var lastClickTime = 0L

    fun onRewardEarned(item: RewardItem) {
        notifyReward(item)
    }

    fun dismissLoadingDialog() {
        try {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
            // Ignore
        }
        // Cleared even when dismiss throws, so no stale dialog is kept.
        loadingDialog = null
    }

    fun loadRewardedAd(activity: Activity, adUnitID: String?) {
        // Offline or already-loading calls return without touching isLoading.
        if (!DeviceHelper.isNetworkAvailable(activity) || isLoading) return

        try {
            val app = MyAppIsland.instance
            if (app?.appDetails == null) {
                isLoading = false
                return
            }

            // An ad that is already cached is kept rather than replaced by a new load.
            if (rewardedAd != null) {
                isLoading = false
                return
            }

            if (adUnitID.isNullOrEmpty()) {
                rewardedAd = null
                isLoading = false
                return
            }

            // Set before the asynchronous load so a second call before the callback arrives stops
            // at the guard above.
            isLoading = true
            val adRequest = AdRequest.Builder().build()
            RewardedAd.load(activity, adUnitID, adRequest, RewardAdLoadListener(activity))
        } catch (e: Exception) {
            // Ignore
        }
    }

    fun showLoadingDialog(activity: Activity) {
        dismissLoadingDialog()

        loadingDialog = Dialog(activity)
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog?.setContentView(R.layout.dialog_prepare_reward_video)
        loadingDialog?.setCancelable(false)

        val window = loadingDialog?.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = window?.attributes
        lp?.gravity = Gravity.CENTER
        // FLAG_DIM_BEHIND makes the 0.82 dim amount darken the activity behind the dialog.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)

        // Reassigning the attributes applies the centered gravity to the window.
        window?.attributes = lp

        try {
            // Avoids attaching a dialog window to an activity that is already finishing.
            if (!activity.isFinishing) {
                loadingDialog?.show()
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    fun showRewardAd(activity: Activity, callbackReward: RewardCallback, adUnitID: String?) {
        val now = System.currentTimeMillis()
        // A tap within 700 ms of the last accepted one returns without calling back; the new
        // callback replaces any earlier one.
        if (now - lastClickTime < 700) return
        lastClickTime = now

        this.rewardCallback = callbackReward

        if (AppOpenManager.isPremium()) {
            return
        }

        // An empty unit id fails immediately only when stringW1 is empty and isSplashTextEmpty is
        // true. Otherwise execution continues, loadRewardedAd returns early on the empty id, and
        // the 3-second wait ends in failure unless an ad is cached.
        if (adUnitID.isNullOrEmpty()) {
            val appConfig = MyAppIsland
            if (appConfig.stringW1.isNullOrEmpty() && appConfig.isSplashTextEmpty) {
                rewardCallback?.onFailed("")
                rewardCallback = null
                return
            }
        }

        // A cached ad is shown at once; the reward goes through onRewardEarned, and dismissal or
        // failure arrive in RewardAdFullScreenCallback.
        if (rewardedAd != null) {
            isShowingAd = true
            rewardedAd?.show(activity) { rewardItem ->
                onRewardEarned(rewardItem)
            }
            return
        }

        try {
            // Stops an earlier countdown so its onFinish cannot show an ad or fail the new
            // callback.
            interstitialAd?.cancel()
            interstitialAd?.reset()
        } catch (e: Exception) {
            // Ignore
        }

        if (!DeviceHelper.isNetworkAvailable(activity)) {
            rewardCallback?.onFailed("")
            rewardCallback = null
            return
        }

        if (rewardedAd == null) {
            loadRewardedAd(activity, adUnitID)
        }

        showLoadingDialog(activity)

        // Waits for the ad to load while the loading dialog is shown
        class RewardCountdownTimer(startTime: Long) : AdCountdownTimer(startTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            // The wait always lasts the full time: an ad that loads after 1 s is still shown only
            // at 3 s. An ad that arrives after 3 s stays cached for the next call while this one
            // fails.
            override fun onFinish() {
                dismissLoadingDialog()

                if (rewardedAd != null) {
                    isShowingAd = true
                    rewardedAd?.show(activity) { rewardItem ->
                        onRewardEarned(rewardItem)
                    }
                } else {
                    rewardCallback?.onFailed("")
                    rewardCallback = null
                }
            }
        }

        // 3000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        interstitialAd = RewardCountdownTimer(3000)
        interstitialAd?.start()
    }

    /**
     * Caches the loaded ad and attaches the full-screen callback, which clears the cache and
     * notifies the caller when the ad closes or fails.
     */
    class RewardAdLoadListener(val activity: Activity) : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            isLoading = false
            RewardAdHelper.rewardedAd = rewardedAd
            RewardAdHelper.rewardedAd?.fullScreenContentCallback = RewardAdFullScreenCallback()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            rewardedAd = null
            isLoading = false

            MyAppIsland.instance?.appDetails

            // After a failure, work is handed to RewardedAdHelper. If
            // SplashActivity.rewardedAdUnitId is set, it loads its own ad when it has none.
            // Otherwise, if it already holds an ad and InterstitialAds has none, an interstitial
            // is loaded with MyAppIsland.stringW1.
            val hasSplashText = !SplashActivity.rewardedAdUnitId.isNullOrEmpty()

            if (hasSplashText) {
                if (RewardedAdHelper.rewardedAd == null) {
                    RewardedAdHelper.loadRewardedAd(activity)
                }
            } else {
                if (RewardedAdHelper.rewardedAd != null) {
                    if (InterstitialAds.getInterstitialAd() == null) {
                        InterstitialAds.loadAd(
                            activity,
                            true,
                            MyAppIsland.stringW1
                        )
                    }
                }
            }
        }
    }

    class RewardAdFullScreenCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Clearing the cache forces a fresh load before the next show.
            rewardedAd = null
            isShowingAd = false
            if (rewardCallback != null) {
                rewardCallback?.onDismiss("")
                rewardCallback = null
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            rewardedAd = null
            isShowingAd = false
            if (rewardCallback != null) {
                rewardCallback?.onFailed("")
                rewardCallback = null
            }
        }

        override fun onAdImpression() {
        }

        /**
         * Also set before show() is called, so the flag is true from the request onward.
         */
        override fun onAdShowedFullScreenContent() {
            isShowingAd = true
        }
    }

    private fun notifyReward(rewardItem: RewardItem) {
        // The RewardItem's type and amount are not passed on; the caller only gets an empty
        // string.
        rewardCallback?.onReward("")
    }
}
