/*
 * Loads a Google interstitial ad into shared companion state and shows it, or else uses ads held
 * by InterstitialAdManager or InterstitialAdController, reporting an empty result to the caller's
 * ResultCallback when the ad ends or none can be shown. The loaded ad and the isLoading guard are
 * static, while the pending callback belongs to each manager instance.
 * InterstitialFullScreenCallback is bound to the instance that loaded the ad and delivers that
 * instance's callback on dismissal or failure, so loading and showing should both go through
 * getInstance. showAd also sets InterstitialAdManager.showCounter and adShowing for other code to
 * read.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.text.TextUtils
import app.ads.ResultCallback
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialManager {

    companion object {
        // Singleton instance and internal state
        private var instance: InterstitialManager? = null
        /**
         * Shared by every instance; cleared after each dismissal or failed show, so a cached ad is
         * shown at most once.
         */
        private var interstitialAd: InterstitialAd? = null
        /**
         * Blocks a second request while one is in flight; loadAd resets it on each early exit and
         * the SDK callbacks reset it when the request ends.
         */
        private var isLoading = false

        fun getInterstitialAd(): InterstitialAd? = interstitialAd

        fun getInstance(): InterstitialManager {
            if (instance == null) {
                instance = InterstitialManager()
            }
            return instance!!
        }

        fun setInterstitialAd(ad: InterstitialAd?) {
            interstitialAd = ad
        }
    }

    /**
     * Set by showAd and nulled after it fires, so each result is delivered at most once through
     * this instance.
     */
    var callback: ResultCallback? = null


    /**
     * Load interstitial ad
     * @param activity current activity context
     */
    fun loadAd(activity: Activity) {
        // Fast exit checks
        if (!NetworkUtils.isNetworkConnected(activity)) return
        // Loading stops for a subscriber, while a request is in flight, or when isCountryAllowed
        // returns true.
        if (AppSettings.isAnyFeatureEnabled(activity)) return
        if (isLoading) return
        if (MyAppIsland.isCountryAllowed(activity)) return

        // Raised before the try so the guard holds during the request; every return below lowers
        // it again.
        isLoading = true

        try {
            val myAdConfigs = MyAppIsland.getAppInstance()?.getAppDetails()
            if (myAdConfigs == null) {
                // app details not loaded yet
                isLoading = false
                return
            }

            // Determine ads store variant
            var store = 0
            try {
                // Store names are compared ignoring case, so "Google" also gives 1; only store 1
                // requests an ad.
                if (!TextUtils.isEmpty(MyAppIsland.getStoreName())
                    && MyAppIsland.getStoreName().equals("google", ignoreCase = true)
                ) {
                    store = 1 // Google store
                } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName())
                    && MyAppIsland.getStoreName().equals("fb", ignoreCase = true)
                ) {
                    store = 2 // facebook store
                }
            } catch (e: Exception) {
                // ignore
            }

            // Only load if we don't already have an ad and store is 1
            if (interstitialAd == null && store == 1) {
                val unitId = SplashActivity.getInterstitialAdUnitId()
                // A null or empty unit id ends the load with no cached ad.
                if (unitId.isNullOrEmpty() || TextUtils.isEmpty(unitId)) {
                    // ad unit id empty
                    interstitialAd = null
                    isLoading = false
                    return
                }

                if (MyAppIsland.isAppDataMissing()) { isLoading = false; return }

                val adRequest: AdRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    activity,
                    unitId,
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            isLoading = false
                            setInterstitialAd(ad)
                            // The full-screen callback is bound to this instance, so its callback
                            // field is the one notified when the ad closes.
                            ad.setFullScreenContentCallback(InterstitialFullScreenCallback(this@InterstitialManager))
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            setInterstitialAd(null)
                            isLoading = false
                        }
                    }
                )
            } else {
                // With an ad already cached or a store other than 1, nothing is requested and the
                // guard is released.
                isLoading = false
            }
        } catch (e: Exception) {
            // reset the loading flag
            isLoading = false
        }
    }

    /**
     * Show interstitial ad with callback
     */
    fun showAd(activity: Activity, resultCallback: ResultCallback?) {
        // Stored first so every exit below can notify and clear it.
        callback = resultCallback

        // If user has feature enabled -> notify callback and exit
        if (AppSettings.isAnyFeatureEnabled(activity)) {
            callback?.onResult("")
            callback = null
            return
        }

        // ads disabled for the splash -> notify callback and exit
        if (MyAppIsland.isSplashSubtitleMissing()) {
            callback?.onResult("")
            callback = null
            return
        }

        // set up the show counter
        if (MyAppIsland.getRepeatCount() <= 1) {
            // Only when the repeat count is 1 or less is the counter set from the retry limit:
            // maxRetries 5 gives 4, while 2 or less gives 1.
            if (MyAppIsland.getMaxRetries() > 2) {
                InterstitialAdManager.showCounter = MyAppIsland.getMaxRetries() - 1
            } else {
                InterstitialAdManager.showCounter = 1
            }
        }

        // 1) If local interstitialAd exists -> show it
        if (interstitialAd != null) {
            // The local ad reports through InterstitialFullScreenCallback; if show throws, the
            // caller is notified, adShowing is lowered and showCounter is reset to maxRetries.
            try {
                InterstitialAdManager.adShowing = true
                interstitialAd?.let { it.show(activity) }
            } catch (e: Exception) {
                callback?.onResult("")
                callback = null
                InterstitialAdManager.showCounter = MyAppIsland.getMaxRetries()
                InterstitialAdManager.adShowing = false
            }
            return
        }

        // 2) If InterstitialAdManager has an ad -> use it
        if (InterstitialAdManager.interstitialAd != null) {
            // The other manager's ad reports to the caller through its adCallback field.
            try {
                InterstitialAdManager.adShowing = true
                InterstitialAdManager.adCallback = callback
                InterstitialAdManager.interstitialAd?.let { it.show(activity) }
            } catch (e: Exception) {
                callback?.onResult("")
                callback = null
                InterstitialAdManager.showCounter = MyAppIsland.getMaxRetries()
                InterstitialAdManager.adShowing = false
            }
            return
        }

        // 3) Facebook ad controller
        if (InterstitialAdController.instance != null &&
            InterstitialAdController.interstitialAd != null &&
            InterstitialAdController.interstitialAd?.isAdLoaded() == true &&
            InterstitialAdController.interstitialAd?.isAdInvalidated() == false
        ) {
            // The controller's ad is used only when loaded and not invalidated, and reports
            // through dismissCallback.
            try {
                InterstitialAdManager.adShowing = true
                InterstitialAdController.instance?.dismissCallback = callback
                InterstitialAdController.interstitialAd?.show()
            } catch (e: Exception) {
                callback?.onResult("")
                callback = null
                InterstitialAdManager.showCounter = MyAppIsland.getMaxRetries()
                InterstitialAdManager.adShowing = false
            }
            return
        }

        // Final fallback
        callback?.onResult("")
        // With no ad anywhere the caller is finished at once and the counter reset; adShowing is
        // left unchanged.
        callback = null
        InterstitialAdManager.showCounter = MyAppIsland.getMaxRetries()
    }

    class InterstitialFullScreenCallback(private val manager: InterstitialManager) :
        FullScreenContentCallback() {

        /**
         * Dismissal and failure do the same work: the shared ad is dropped so the next loadAd can
         * request a new one, adShowing is released, and the callback fires once.
         */
        override fun onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            setInterstitialAd(null)
            InterstitialAdManager.adShowing = false
            if (manager.callback != null) {
                manager.callback?.onResult("")
                manager.callback = null
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // Called when ad failed to show.
            setInterstitialAd(null)
            InterstitialAdManager.adShowing = false
            if (manager.callback != null) {
                manager.callback?.onResult("")
                manager.callback = null
            }
        }

        override fun onAdShowedFullScreenContent() {
            // Called when ad is shown.
            InterstitialAdManager.adShowing = true
        }
    }
}
