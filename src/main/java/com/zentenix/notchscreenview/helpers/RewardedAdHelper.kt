/*
 * Loads a Google Mobile Ads rewarded interstitial into the shared rewardedAd field and attaches
 * its full-screen callbacks, so other code can show it and get notified through callback. A load
 * is skipped when offline, already loading, unconfigured, in a listed country, or when an ad is
 * already held. A failed load falls back to requesting a regular interstitial through
 * InterstitialAds when none is held.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import android.app.Activity
import android.text.TextUtils
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import app.nativead.InterstitialAds
import app.nativead.RewardCallback

object RewardedAdHelper {
    /**
     * Held until shown; cleared on dismiss or on show failure, so the next loadRewardedAd requests
     * a fresh one.
     */
    var rewardedAd: RewardedInterstitialAd? = null
    private var isLoading = false
    /**
     * Notified once, on dismiss or on show failure, then cleared so it is not called again for a
     * later ad.
     */
    var callback: RewardCallback? = null
    private var rewardAdTag = "Reward_Inter"

    fun loadRewardedAd(activity: Activity) {
        if (!DeviceHelper.isNetworkAvailable(activity)) return
        // Checked outside the try block; isLoading is set only just before a request is sent.
        if (isLoading) return

        try {
            val appHelper = MyAppIsland.appHelper
            if (appHelper.instance?.appDetails == null) {
                isLoading = false
                return
            }
            if (appHelper.isCountryInList(activity)) {
                isLoading = false
                return
            }

            if (rewardedAd == null) {
                val adUnitId = SplashActivity.getRewardedInterstitialId()

                if (adUnitId == null || TextUtils.isEmpty(adUnitId)) {
                    rewardedAd = null
                    isLoading = false
                    return
                }

                isLoading = true
                val adRequest = AdRequest.Builder().build()

                RewardedInterstitialAd.load(
                    activity,
                    adUnitId,
                    adRequest,
                    object : RewardedInterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedInterstitialAd) {
                            isLoading = false
                            rewardedAd = ad
                            // The callbacks are attached at load time, so they apply whenever the
                            // ad is later shown.
                            rewardedAd?.setFullScreenContentCallback(
                                object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        rewardedAd = null
                                        // RewardAdHelper's showing flag is set when the ad shows
                                        // and cleared on dismiss or on show failure.
                                        RewardAdHelper.isShowingAd = false
                                        callback?.let {
                                            it.onDismiss("")
                                            callback = null
                                        }
                                    }

                                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                        rewardedAd = null
                                        RewardAdHelper.isShowingAd = false
                                        callback?.let {
                                            it.onFailed("")
                                            callback = null
                                        }
                                    }

                                    override fun onAdImpression() {}
                                    override fun onAdShowedFullScreenContent() {
                                        RewardAdHelper.isShowingAd = true
                                    }
                                })
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            rewardedAd = null
                            isLoading = false
                            // Falls back to a regular interstitial only when none is already held.
                            if (InterstitialAds.getInterstitialAd() == null) {
                                InterstitialAds.loadAd(
                                    activity,
                                    true,
                                    MyAppIsland.appHelper.stringW1
                                )
                            }
                        }
                    })
            } else {
                // An ad is already held, so nothing is requested.
                isLoading = false
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
}
