/*
 * Tracks a shown rewarded interstitial: it sets RewardedAdManager2.showingAd while the ad is on
 * screen, and on dismissal or a failed show it clears RewardedAdManager.rewardedAd and notifies
 * the registered callback.
 */
package com.zentenix.notchscreenviex.helpers

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedFullScreenCallback : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        RewardedAdManager2.showingAd = true
    }

    override fun onAdDismissedFullScreenContent() {
        RewardedAdManager.rewardedAd = null
        RewardedAdManager2.showingAd = false


        if (RewardedAdManager.callback != null) {

            RewardedAdManager.callback?.onDismiss("")
            // Nulled after the call, so each registered callback hears at most one outcome.
            RewardedAdManager.callback = null
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        RewardedAdManager.rewardedAd = null
        RewardedAdManager2.showingAd = false

        if (RewardedAdManager.callback != null) {
            RewardedAdManager.callback?.onFailed("")
            RewardedAdManager.callback = null
        }
    }

    override fun onAdImpression() {
    }
}
