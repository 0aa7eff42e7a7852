/*
 * Reacts to full-screen events of an interstitial by updating InterstitialAdManager's companion
 * state. Dismissal and a failed show are handled alike: the ad is dropped, the showing flag is
 * cleared, and any pending result callback receives an empty string once and is then cleared. A
 * successful show only sets the flag.
 */
package com.zentenix.notchscreenview.helpers

import com.google.android.gms.ads.AdError
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialContentCallback(private val manager: InterstitialAdManager) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.adShowing = false
        val callback = InterstitialAdManager.adCallback
        if (callback != null) {
            callback.onResult("")
            // Clearing after the call keeps the same callback from firing again on a later event.
            InterstitialAdManager.adCallback = null
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.adShowing = false
        val callback = InterstitialAdManager.adCallback
        if (callback != null) {
            callback.onResult("")
            InterstitialAdManager.adCallback = null
        }
    }

    override fun onAdShowedFullScreenContent() {
        InterstitialAdManager.adShowing = true
    }
}
