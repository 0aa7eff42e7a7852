package com.zentenix.notchscreenview.helpers

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Either ending clears the cached ad so it is never shown twice, clears adShowing, and reports ""
 * once.
 */
class InterstitialContentCallback(private val manager: InterstitialAdManager) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        InterstitialAdManager.cacheInterstitialAd(null)
        AdNetworkFallback.adShowing = false
        val callback = manager.getCallback()
        if (callback != null) {
            callback.onResult("")
            manager.setCallback(null)
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        InterstitialAdManager.cacheInterstitialAd(null)
        AdNetworkFallback.adShowing = false
        val callback = manager.getCallback()
        if (callback != null) {
            callback.onResult("")
            manager.setCallback(null)
        }
    }

    override fun onAdShowedFullScreenContent() {
        AdNetworkFallback.adShowing = true
    }
}
