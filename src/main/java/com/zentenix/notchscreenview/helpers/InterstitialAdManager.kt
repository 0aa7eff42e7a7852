/*
 * Loads and shows interstitial ads, keeping the loaded ad in companion state so that all instances
 * share it. A Google interstitial is requested only when the activity is allowed, no feature is
 * enabled, no load is running, isCountryInList is false, an ad config exists, the splash provider
 * is google and no ad is cached. The load callback caches the ad and attaches
 * InterstitialContentCallback. showAd stores the caller's ResultCallback, then tries the cached
 * ad, then AdNetworkFallback's ad, then InterstitialAdManager3's ad. If none is available, it
 * answers the callback with an empty string at once.
 */
package com.zentenix.notchscreenview.helpers

import android.app.Activity
import android.text.TextUtils
import app.ads.ResultCallback
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdManager {
    companion object {
        private var interstitialAd: InterstitialAd? = null
        /**
         * Created on first read and then reused; the setter is private, so only this getter
         * assigns it.
         */
        var instance: InterstitialAdManager? = null
            get() {
                if (field == null) {
                    field = InterstitialAdManager()
                }
                return field
            }
            private set
        /**
         * Blocks overlapping requests; every exit from loadAd that starts no request resets it,
         * and the load callbacks reset it otherwise.
         */
        private var isLoading = false
        fun getInterstitialAd(): InterstitialAd? {
            return interstitialAd
        }

        fun cacheInterstitialAd(cachedInterstitialAd: InterstitialAd?) {
            interstitialAd = cachedInterstitialAd
        }
    }

    /**
     * Per-instance pending callback; each path in showAd that answers it also clears it, so it
     * fires at most once from here.
     */
    private var callback: ResultCallback? = null

    fun loadAd(activity: Activity) {
        if (DeviceHelper.isAllowedActivity(activity)) {
            if (!NotchPreferences.isAnyFeatureEnabled(activity)) {
                if (!isLoading) {
                    if (!MyAppIsland.isCountryInList(activity)) {
                        isLoading = true
                        try {
                            // Without an ad config nothing is requested, and the loading flag is
                            // released.
                            if (MyAppIsland.getInstance()?.getAdConfig() == null) {
                                isLoading = false
                                return
                            }

                            var preferredNetworkType: Int
                            try {
                                // Case-insensitive: "Google" gives 1 and "FB" gives 2; any other
                                // value or an exception gives 0, and only 1 leads to a request.
                                if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider())
                                    && MyAppIsland.getSplashProvider().equals("google", ignoreCase = true)
                                ) {
                                    preferredNetworkType = 1
                                } else if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider())
                                    && MyAppIsland.getSplashProvider().equals("fb", ignoreCase = true)
                                ) {
                                    preferredNetworkType = 2
                                } else {
                                    preferredNetworkType = 0
                                }
                            } catch (ignored: Exception) {
                                preferredNetworkType = 0
                            }
                            // An ad already cached, or a non-Google provider, ends the attempt
                            // without a request.
                            if (interstitialAd == null && preferredNetworkType == 1) {
                                val adUnitId: String? = SplashActivity.getInterstitialId()
                                if (adUnitId != null && !TextUtils.isEmpty(adUnitId)) {
                                    // A request is made only when isNotPremiumConfigured returns
                                    // false.
                                    if (!MyAppIsland.isNotPremiumConfigured()) {
                                        val request = AdRequest.Builder().build()
                                        InterstitialAd.load(
                                            activity,
                                            adUnitId,
                                            request,
                                            object : InterstitialAdLoadCallback() {
                                                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                                    isLoading = false
                                                    cacheInterstitialAd(interstitialAd)
                                                    // The content callback is attached on load so that
                                                    // dismissal or a failed show clears the cached ad.
                                                    interstitialAd.fullScreenContentCallback =
                                                        InterstitialContentCallback(this@InterstitialAdManager)
                                                }

                                                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                                    // Failure clears the cache, so the next loadAd call
                                                    // can retry.
                                                    cacheInterstitialAd(null)
                                                    isLoading = false
                                                }
                                            })
                                    } else {
                                        interstitialAd = null
                                        isLoading = false
                                    }
                                } else {
                                    interstitialAd = null
                                    isLoading = false
                                }
                            } else {
                                isLoading = false
                            }
                        } catch (ignored: Exception) {
                            isLoading = false
                        }
                    }
                }
            }
        }
    }

    fun getCallback(): ResultCallback? {
        return callback
    }

    fun showAd(activity: Activity, callback: ResultCallback?) {
        this.callback = callback
        // With features enabled, the caller gets an empty result straight away and no ad is shown.
        if (NotchPreferences.isAnyFeatureEnabled(activity)) {
            if (this.callback != null) {
                this.callback!!.onResult("")
                this.callback = null
            }
            return
        } else {
            if (!MyAppIsland.isSplashShowing()) {
                // Example: with the interstitial counter at most 1, a skip count of 5 sets the
                // skip counter to 4, and a skip count of 2 or less sets it to 1.
                if (MyAppIsland.getInterstitialCounter() <= 1) {
                    if (MyAppIsland.getSkipCount() > 2) {
                        AdNetworkFallback.setSkipCounter(MyAppIsland.getSkipCount() - 1)
                    } else {
                        AdNetworkFallback.setSkipCounter(1)
                    }
                }
                if (interstitialAd != null) {
                    try {
                        // After a successful show this method returns with the callback still
                        // stored; it is not answered here.
                        AdNetworkFallback.adShowing = true
                        if (interstitialAd != null) {
                            interstitialAd?.show(activity)
                        }
                        return
                    } catch (e: Exception) {
                        // If show throws, the caller is answered, the skip counter is restored to
                        // the full skip count and adShowing is cleared.
                        if (this.callback != null) {
                            this.callback!!.onResult("")
                            this.callback = null
                        }
                        AdNetworkFallback.setSkipCounter(MyAppIsland.getSkipCount())
                        AdNetworkFallback.adShowing = false
                        return
                    }
                } else if (AdNetworkFallback.getInterstitialAd() != null) {
                    try {
                        AdNetworkFallback.adShowing = true
                        // The fallback network receives the caller's callback before its ad is
                        // shown.
                        AdNetworkFallback.setPendingCallback(this.callback)
                        val ad = AdNetworkFallback.getInterstitialAd()
                        if (ad != null) {
                            ad.show(activity)
                        }
                        return
                    } catch (e: Exception) {
                        if (this.callback != null) {
                            this.callback!!.onResult("")
                            this.callback = null
                        }
                        AdNetworkFallback.setSkipCounter(MyAppIsland.getSkipCount())
                        AdNetworkFallback.adShowing = false
                        return
                    }
                } else if (InterstitialAdManager3.getInstance() != null
                    && InterstitialAdManager3.getInterstitialAd() != null
                    && InterstitialAdManager3.getInterstitialAd()?.isAdLoaded == true
                    && InterstitialAdManager3.getInterstitialAd()?.isAdInvalidated == false
                ) {
                    try {
                        AdNetworkFallback.adShowing = true
                        InterstitialAdManager3.getInstance()
                            ?.showAdThenOpen(this.callback)
                        InterstitialAdManager3.getInterstitialAd()
                            ?.show()
                        return
                    } catch (e: Exception) {
                        if (this.callback != null) {
                            this.callback!!.onResult("")
                            this.callback = null
                        }
                        AdNetworkFallback.setSkipCounter(MyAppIsland.getSkipCount())
                        AdNetworkFallback.adShowing = false
                        return
                    }
                } else {
                    // No ad from any source: answer at once and restore the skip counter.
                    if (this.callback != null) {
                        this.callback!!.onResult("")
                        this.callback = null
                    }
                    AdNetworkFallback.setSkipCounter(MyAppIsland.getSkipCount())
                    return
                }
            } else {
                // While the splash is showing, no interstitial is shown and the caller continues
                // immediately.
                if (this.callback != null) {
                    this.callback!!.onResult("")
                    this.callback = null
                }
                return
            }
        }
    }

    /**
     * Replaces the stored callback without answering the previous one.
     */
    fun setCallback(toggleAdsOnReset: ResultCallback?) {
        this.callback = toggleAdsOnReset
    }
}
