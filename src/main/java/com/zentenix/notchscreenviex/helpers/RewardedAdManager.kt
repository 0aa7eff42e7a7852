/*
 * Requests one rewarded interstitial at a time and keeps it in rewardedAd. The loading flag blocks
 * duplicate requests, RewardedAdLoadCallback2 stores the result and clears the flag, and
 * RewardedFullScreenCallback notifies callback when the shown ad closes or fails.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.text.TextUtils
import app.nativead.RewardCallback
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

object RewardedAdManager {

    var rewardedAd: RewardedInterstitialAd? = null
    var loading = false
    var callback: RewardCallback? = null
    var adUnitId = "Reward_Inter"

    fun loadRewardedAd(mContext: Activity) {
        // No request is made when offline, while a load is in flight, without app details, when
        // isCountryAllowed is true, while an ad is held, or without a unit id from SplashActivity.
        if (!NetworkUtils.isNetworkConnected(mContext) || loading) return

        try {
            if (MyAppIsland.appInstance?.appDetails == null || MyAppIsland.isCountryAllowed(mContext)
            ) {
                loading = false
                return
            }

            if (rewardedAd == null) {
                var unitId = SplashActivity.getRewardedInterstitialId()

                if (unitId == null || TextUtils.isEmpty(unitId)) {
                    rewardedAd = null
                    loading = false
                    return
                }

                // Set before the asynchronous load so overlapping calls return at the first check.
                loading = true

                RewardedInterstitialAd.load(
                    mContext,
                    unitId,
                    AdRequest.Builder().build(),
                    RewardedAdLoadCallback2(mContext)
                )

            } else loading = false

        } catch (_: Exception) {
        }
    }
}
