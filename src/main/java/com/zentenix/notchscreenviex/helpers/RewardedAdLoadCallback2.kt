/*
 * Receives the result of RewardedAdManager's rewarded interstitial request. On success it stores
 * the ad and attaches RewardedFullScreenCallback; on failure it clears the manager's state so a
 * later load can retry.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import app.nativead.InterstitialAds
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class RewardedAdLoadCallback2(private val mContext: Activity) :
    RewardedInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        RewardedAdManager.rewardedAd = null
        // Clearing loading is what lets loadRewardedAd issue another request.
        RewardedAdManager.loading = false

        // Fall back to an interstitial ad when none is loaded yet
        if (InterstitialAds.getInterstitialAd() == null)
            InterstitialAds.loadAd(
                mContext,
                true,
                MyAppIsland.promoTitle
            )
    }

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        RewardedAdManager.loading = false
        RewardedAdManager.rewardedAd = ad

        // Attaching it here means a dismissal or a failed show clears rewardedAd, so
        // loadRewardedAd can request another.
        RewardedAdManager.rewardedAd?.setFullScreenContentCallback(RewardedFullScreenCallback())
    }
}
