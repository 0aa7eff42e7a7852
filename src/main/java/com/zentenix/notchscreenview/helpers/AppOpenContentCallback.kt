/*
 * Passes full-screen events of the app-open ad back to AppOpenAdManager's shared state and to the
 * caller's AdObserverCallback. Dismissal drops the used ad, clears isShowing, finishes the caller
 * and starts the next load; a failed show only clears the flag and finishes; a successful show
 * cancels pending splash navigation.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.activity.SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.ads.AdObserverCallback

class AppOpenContentCallback
    (val callback: AdObserverCallback) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        AppOpenAdManager.appOpenAd = null
        AppOpenAdManager.isShowing = false
        callback.onFinished()
        AppOpenAdManager.loadAd()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AppOpenAdManager.isShowing = false
        callback.onFinished()
    }

    override fun onAdShowedFullScreenContent() {
        AppOpenAdManager.isShowing = true
        try {
            SplashActivity.getCurrentInstance()?.cancelNavigation()
        } catch (e: Exception) {
        }
    }
}
