/*
 * Handles full-screen events for the interstitial that InterstitialAdManager2 loads, resetting
 * that manager's shared companion state. Dismissal and a failure to show both clear the cached ad
 * and the adShowing flag, and answer any waiting caller once with an empty result before dropping
 * it.
 */
package com.zentenix.notchscreenview.helpers

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenCallback(
    private val outer: InterstitialAdManager2,
    private val activity: Activity
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        InterstitialAdManager2.interstitialAd = null
        InterstitialAdManager2.adShowing = false
        if (InterstitialAdManager2.pendingCallback != null) {
            InterstitialAdManager2.pendingCallback?.onResult("")
            InterstitialAdManager2.pendingCallback = null
        }
        // Only a real dismissal starts loading the next ad, using the activity this callback was
        // created with.
        outer.loadAd(activity)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        InterstitialAdManager2.interstitialAd = null
        InterstitialAdManager2.adShowing = false
        if (InterstitialAdManager2.pendingCallback != null) {
            InterstitialAdManager2.pendingCallback?.onResult("")
            InterstitialAdManager2.pendingCallback = null
        }
    }

    override fun onAdShowedFullScreenContent() {
        InterstitialAdManager2.adShowing = true
    }
}
