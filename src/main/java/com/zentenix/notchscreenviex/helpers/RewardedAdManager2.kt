/*
 * Keeps one cached rewarded ad and the caller's pending RewardCallback in process-wide state, and
 * shows the ad on request. showRewardedAd shows a cached ad at once. Otherwise it starts
 * loadRewardedAd, puts up a non-cancelable loading dialog and runs a countdown whose ticks show
 * the ad as soon as the load listener stores it. If the countdown ends with no ad, it tries
 * RewardedAdManager's ad, then an InterstitialAds interstitial, and otherwise reports failure.
 * After a dismiss or a failed show, the callback attached on load clears both the ad and the
 * pending callback, so each loaded ad is shown at most once.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import app.ads.AdCountdownTimer
import app.nativead.InterstitialAds
import app.nativead.RewardCallback
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object RewardedAdManager2 {

    /**
     * Holds the caller waiting on the current show. It is replaced on every accepted
     * showRewardedAd call and set to null after onFailed or onDismiss, so each callback hears at
     * most one of those two outcomes.
     */
    var rewardCallback: RewardCallback? = null
    var rewardedAd: RewardedAd? = null
    /**
     * True only between starting RewardedAd.load and the listener's success or failure, so a
     * second loadRewardedAd call during that time is ignored.
     */
    var isLoading = false
    var loadingDialog: Dialog? = null
        private set
    private var lastClickTime: Long = 0
    var countdownTimer: AdCountdownTimer? = null
        private set
    var showingAd = false

    /**
     * Dismisses the dialog only if it is showing and ignores errors from a window that is already
     * gone. The reference is dropped in every case.
     */
    fun hideLoadingDialog() {
        try {
            loadingDialog?.let {
                if (it.isShowing) it.dismiss()
            }
        } catch (e: Exception) {
        }
        loadingDialog = null
    }

    /**
     * Starts at most one load. It returns without loading when there is no connection, a load is
     * in flight, app details are absent, an ad is already cached or the unit id is null or empty.
     */
    fun loadRewardedAd(activity: Activity, adUnitId: String?) {
        if (!NetworkUtils.isNetworkConnected(activity)) return
        if (isLoading) return
        try {
            val app = MyAppIsland.getAppInstance()
            val details = app?.appDetails
            if (details == null) {
                isLoading = false
                return
            }
            if (rewardedAd == null) {
                if (adUnitId == null || TextUtils.isEmpty(adUnitId)) {
                    rewardedAd = null
                    isLoading = false
                    return
                }
                // The flag is set before the asynchronous load so that overlapping calls return at
                // the isLoading check. RewardedAdLoadListener clears it again.
                isLoading = true
                val adRequest = AdRequest.Builder().build()
                RewardedAd.load(activity, adUnitId, adRequest, RewardedAdLoadListener(activity))
            } else {
                isLoading = false
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Receives the result of one load and keeps the Activity that started it, which the failure
     * path reuses for its fallback loads.
     */
    private class RewardedAdLoadListener(var activity: Activity) : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            isLoading = false
            rewardedAd = ad
            if (rewardedAd != null) {

                // Each loaded ad is single use: both dismissal and a failed show drop rewardedAd,
                // so the next showRewardedAd has to load again.
                rewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        showingAd = true
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        rewardedAd = null
                        showingAd = false
                        // Reports the failure once, then clears the pending callback so later
                        // events cannot reach it.
                        if (rewardCallback != null) {
                            rewardCallback!!.onFailed("")
                            rewardCallback = null
                        }
                    }

                    override fun onAdDismissedFullScreenContent() {
                        rewardedAd = null
                        showingAd = false
                        if (rewardCallback != null) {
                            rewardCallback!!.onDismiss("")
                            rewardCallback = null
                        }
                    }

                    override fun onAdImpression() {
                    }
                }
            }
        }

        /**
         * On failure this falls back to RewardedAdManager when SplashActivity has a unit id.
         * Otherwise it loads an interstitial only if RewardedAdManager holds no ad and no
         * interstitial is cached.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            rewardedAd = null
            isLoading = false
            val app = MyAppIsland.getAppInstance()
            if (app != null) {
                val details = app.appDetails
            }
            if (SplashActivity.rewardedAdUnitId != null && !TextUtils.isEmpty(SplashActivity.rewardedAdUnitId)) {
                if (RewardedAdManager.rewardedAd == null) {
                    RewardedAdManager.loadRewardedAd(activity)
                }
            } else if (RewardedAdManager.rewardedAd == null) {
                if (InterstitialAds.getInterstitialAd() == null) {
                    InterstitialAds.loadAd(activity, true, MyAppIsland.promoTitle)
                }
            }
        }

    }


    fun showLoadingDialog(activity: Activity) {
        // Drops any earlier dialog first, so only one dialog is ever referenced and
        // hideLoadingDialog can close it.
        hideLoadingDialog()

        loadingDialog = Dialog(activity).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_prepare_reward_video)
            setCancelable(false)

            window?.apply {
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes = attributes.apply {
                    gravity = Gravity.CENTER
                }
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.82f)
            }
        }

        try {
            if (!activity.isFinishing) {
                loadingDialog?.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Throttles taps to one per 700 ms of wall-clock time and stores the callback before any other
     * check. As a result, the premium early return leaves the callback stored but never notified.
     */
    fun showRewardedAd(activity: Activity, callbackReward: RewardCallback, adUnitId: String?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < 700) return
        lastClickTime = currentTime
        rewardCallback = callbackReward

        if (AppOpenManager.isPremium()) return

        // Fails at once only when all three conditions hold together: there is no unit id, no
        // promo title and MyAppIsland reports no splash data. If any one of them is present, the
        // flow continues.
        if (adUnitId.isNullOrEmpty() && (MyAppIsland.promoTitle.isNullOrEmpty()) && MyAppIsland.isNoSplashData) {
            rewardCallback?.onFailed("")
            rewardCallback = null
            return
        }

        // A cached ad is shown directly, with no dialog or countdown, and the reward arrives
        // through onUserEarnedReward.
        if (rewardedAd != null) {
            showingAd = true
            rewardedAd!!.show(activity) { rewardItem -> onUserEarnedReward(rewardItem) }
            return
        }

        try {
            // Stops any countdown left from an earlier request, so an old timer cannot show an ad
            // or close the new dialog.
            countdownTimer?.apply {
                cancel()
                reset()
            }
        } catch (_: Exception) {
        }

        // Without a connection no load can start, so the caller is failed at once instead of
        // waiting out the countdown.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            rewardCallback?.onFailed("")
            rewardCallback = null
            return
        }

        if (rewardedAd == null) {
            loadRewardedAd(activity, adUnitId)
        }

        showLoadingDialog(activity)

        // The timer is created with 10000 and 1000. onTick polls for the loaded ad and onFinish
        // runs the fallbacks. Both refresh lastClickTime, which pushes the 700 ms tap throttle
        // forward while the wait lasts.
        countdownTimer = object : AdCountdownTimer(10000L, 1000L, true) {
            override fun onFinish() {
                lastClickTime = System.currentTimeMillis()
                hideLoadingDialog()

                if (AppOpenManager.isPremium()) return

                // The sources are checked in this order: this manager's ad, RewardedAdManager's
                // ad, then a cached interstitial. The first one present is shown and the rest are
                // ignored.
                when {
                    rewardedAd != null -> {
                        showingAd = true
                        rewardedAd?.show(activity) { grantRewardViaRewardedAdShow(RewardedAdManager2, it) }
                    }

                    RewardedAdManager.rewardedAd != null -> {
                        showingAd = true
                        // Hands the pending callback to RewardedAdManager before its ad is shown.
                        // The reward listener passed here still calls onReward on this object's
                        // callback.
                        RewardedAdManager.callback = rewardCallback
                        RewardedAdManager.rewardedAd?.show(activity) { grantRewardViaRewardedInterstitial(RewardedAdManager2, it) }
                    }

                    InterstitialAds.getInterstitialAd() != null -> {
                        showingAd = true
                        InterstitialAds.setRewardCallback(rewardCallback)
                        InterstitialAds.getInterstitialAd()?.show(activity)
                    }

                    else -> {
                        // Nothing was available when the countdown ended, so the caller gets
                        // onFailed and the callback is cleared.
                        if (rewardCallback != null) {
                            rewardCallback?.onFailed("")
                            rewardCallback = null
                        }
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                lastClickTime = System.currentTimeMillis()
                if (AppOpenManager.isPremium()) return

                // As soon as the listener has stored an ad, the countdown is stopped, the dialog
                // is closed and the ad is shown. The caller therefore waits only as long as the
                // load takes.
                if (rewardedAd != null) {
                    try {
                        countdownTimer?.cancel()
                        countdownTimer?.reset()
                    } catch (_: Exception) {
                    }
                    hideLoadingDialog()
                    showingAd = true
                    rewardedAd?.show(activity) { grantRewardViaRewardedAdLoad(RewardedAdManager2, it) }
                } else if (millisUntilFinished in 5001..6000) {
                    try {
                        val descriptionView: MyLanguageTextView? =
                            loadingDialog?.findViewById(R.id.txtDescriptionPopup)
                        descriptionView?.setResId(R.string.showing_ad)
                    } catch (_: Exception) {
                    }
                }
            }

            // All three grant helpers do the same thing: they call onReward with an empty string
            // on the manager's current callback and ignore the RewardItem.
            private fun grantRewardFromRewardedInterstitial(manager: RewardedAdManager2, rewardItem: RewardItem) {
                if (manager.rewardCallback != null) {
                    manager.rewardCallback?.onReward("")
                }
            }

            private fun grantRewardFromRewardedAd(manager: RewardedAdManager2, rewardItem: RewardItem) {
                if (manager.rewardCallback != null) {
                    manager.rewardCallback?.onReward("")
                }
            }

            private fun grantRewardFromInterstitial(manager: RewardedAdManager2, rewardItem: RewardItem) {
                if (manager.rewardCallback != null) {
                    manager.rewardCallback?.onReward("")
                }
            }

            // Each Via wrapper forwards to one grant helper. The RewardedAdManager path goes to
            // grantRewardFromRewardedInterstitial, the tick path to grantRewardFromInterstitial,
            // and the onFinish path to grantRewardFromRewardedAd.
            private fun grantRewardViaRewardedInterstitial(manager: RewardedAdManager2, rewardItem: RewardItem) {
                grantRewardFromRewardedInterstitial(manager, rewardItem)
            }

            private fun grantRewardViaRewardedAdLoad(manager: RewardedAdManager2, rewardItem: RewardItem) {
                grantRewardFromInterstitial(manager, rewardItem)
            }

            private fun grantRewardViaRewardedAdShow(manager: RewardedAdManager2, rewardItem: RewardItem) {
                grantRewardFromRewardedAd(manager, rewardItem)
            }
        }

        countdownTimer?.start()
    }
    /**
     * Serves as the reward listener when a cached ad is shown at once. Like the countdown paths,
     * it passes no reward amount or type to the caller.
     */
    fun onUserEarnedReward(rewardItem: RewardItem) {
        notifyReward(rewardItem)
    }
    private fun notifyReward(rewardItem: RewardItem) {
        rewardCallback?.onReward("")
    }


}
