package com.zentenix.notchscreenviex.helpers

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Clears the shown ad and the showing flag. It then notifies the pending callback once and drops
 * it, so a later ad cannot fire a stale callback.
 */
class RewardedFullScreenCallback : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        RewardedAdManager2.isShowingAd = true
    }

    override fun onAdDismissedFullScreenContent() {
        RewardedAdManager.rewardedAd = null
        RewardedAdManager2.isShowingAd = false


        if (RewardedAdManager.callback != null) {

            RewardedAdManager.callback?.onAdDismissed("")
            RewardedAdManager.callback = null
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        RewardedAdManager.rewardedAd = null
        RewardedAdManager2.isShowingAd = false

        if (RewardedAdManager.callback != null) {
            RewardedAdManager.callback?.onAdFailedToShow("")
            RewardedAdManager.callback = null
        }
    }

    override fun onAdImpression() {
    }
}
