/*
 * Keeps at most one app-open ad and its load time in companion state, which AppOpenLoadCallback
 * and AppOpenContentCallback also read and write. loadAd either shows an already cached ad over
 * the splash screen, or starts a load whose result arrives in AppOpenLoadCallback. A load starts
 * only when the splash provider is "google" and app-open ads are not disabled. showAd chooses
 * between showing the cached ad, handing off to AdFlags, or calling onFinished straight away; when
 * isShowing is already set it returns without calling back. The flags isLoading and isShowing gate
 * re-entry, and showCount counts fallback shows so that a new load starts after three.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import android.app.Activity
import android.text.TextUtils
import app.ads.AdObserverCallback
import app.nativead.AdFlags
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

/**
 * Any instance writes the shared companion field, so constructing one sets the application used by
 * every static call.
 */
class AppOpenAdManager(myAppIsland: MyAppIsland?) {
    init {
        application = myAppIsland
    }

    companion object Companion {
        /**
         * Cleared the first time showAd finds neither an app-open ad nor an AdFlags ad; that pass
         * also warms InterstitialAdManager and starts a load.
         */
        var firstLaunch = true
        var appOpenAd: AppOpenAd? = null
        private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
        /**
         * Epoch milliseconds, set in AppOpenLoadCallback.onAdLoaded; at 0, the age check below
         * treats the ad as long expired.
         */
        var loadTime: Long = 0
        private var application: MyAppIsland? = null
        private var currentActivity: Activity? = null
        /**
         * When true, showAd clears it and finishes the caller without showing anything.
         */
        var isLoading = false
        var isShowing = false
        /**
         * Reset to 0 after a show or a successful load; incremented per fallback show when
         * startupAdEnabled is on, and a new load starts at 3.
         */
        var showCount: Int = 0

        /**
         * Used as the finish callback after a splash-time show, so the splash resumes navigating
         * 250 ms after the ad ends.
         */
        fun dismissSplashAfterDelay() {
            dismissSplash()
        }

        private fun dismissSplash() {
            val act = SplashActivity.getCurrentInstance()
            act?.scheduleNavigation(250L)
        }

        fun loadAd() {
            if (application == null) {
                application = MyAppIsland.getInstance()
            }
            var networkType = 0
            var featureEnabled = false
            // If both application and currentActivity are null, the !! throws, the exception is
            // swallowed and featureEnabled stays false, so ads still proceed.
            try {
                featureEnabled = AppSettings.isAnyFeatureEnabled(application ?: currentActivity!!)
            } catch (_: Exception) {
            }
            // With any feature enabled, loadAd neither shows nor loads.
            if (!featureEnabled) {
                if (isAdAvailable) {
                    // A cached ad is shown only over the splash and only when no interstitial or
                    // rewarded ad is on screen; pending navigation is cancelled first so the
                    // splash waits for the ad.
                    if (!MyAppIsland.startupAdEnabled && !InterstitialAdManager.adShowing && !RewardAdHelper.isShowingAd && MyAppIsland.isSplashShowing()) {
                        SplashActivity.getCurrentInstance()?.cancelNavigation()
                        isLoading = false
                        showAd({ dismissSplashAfterDelay() })
                    }
                } else {
                    try {
                        loadCallback = AppOpenLoadCallback()
                        try {
                            // Exact, case-sensitive match: "google" gives 1 and "fb" gives 2,
                            // while "Google" gives 0 and starts no load; only 1 leads to a
                            // request.
                            if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) && MyAppIsland.getSplashProvider() == "google") {
                                networkType = 1
                            } else if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) && MyAppIsland.getSplashProvider() == "fb") {
                                networkType = 2
                            }
                        } catch (_: Exception) {
                        }
                        if (networkType == 1) {
                            if (!MyAppIsland.isAppOpenAdDisabled()) {
                                val request = AdRequest.Builder().build()
                                val callback = loadCallback
                                if (callback != null) {
                                    val island = MyAppIsland.getInstance()
                                    if (island != null) {
                                        // Loads with the application instance as context and the
                                        // splash's ad unit id; the outcome goes to loadCallback.
                                        AppOpenAd.load(
                                            island,
                                            SplashActivity.getCAdUnitId().toString(),
                                            request,
                                            callback
                                        )
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }

        fun showAd(openappObserverCallback: AdObserverCallback) {
            var featureEnabled = false
            try {
                featureEnabled = AppSettings.isAnyFeatureEnabled(
                    application ?: currentActivity!!
                )
            } catch (_: Exception) {
            }
            try {
                // Features enabled means no ads: the caller continues at once.
                if (featureEnabled) {
                    isShowing = false
                    openappObserverCallback.onFinished()
                    return
                }
                if (!isLoading) {
                    if (!MyAppIsland.isAppOpenAdDisabled()) {
                        // A second call while an ad is on screen returns here with no callback to
                        // the caller.
                        if (!isShowing) {
                            if (isAdAvailable) {
                                isShowing = true
                                // The content callback is attached before show, so dismissal or
                                // failure reaches the caller and clears isShowing.
                                appOpenAd?.setFullScreenContentCallback(
                                    AppOpenContentCallback(openappObserverCallback)
                                )
                                // No show happens with a null activity, so isShowing is cleared
                                // and the caller continues at once.
                                if (currentActivity != null) {
                                    appOpenAd?.show(currentActivity!!)
                                } else {
                                    isShowing = false
                                    openappObserverCallback.onFinished()
                                }
                                showCount = 0
                            } else {
                                // With no fresh app-open ad, AdFlags' ad is shown instead, and its
                                // show handles the caller's callback.
                                if (AdFlags.currentAd() != null) {
                                    AdFlags.showAd(openappObserverCallback)
                                    if (MyAppIsland.startupAdEnabled) {
                                        // Example with startupAdEnabled on: shows one and two
                                        // leave the count at 1 and 2; the third reaches 3, resets
                                        // it to 0 and starts a new load.
                                        showCount++
                                        if (showCount >= 3) {
                                            showCount = 0
                                            loadAd()
                                        }
                                    }
                                } else {
                                    // The first call with no ad anywhere finishes the caller
                                    // immediately but starts the interstitial manager and an
                                    // app-open load for later calls.
                                    if (firstLaunch) {
                                        InterstitialAdManager.getInstance()
                                        firstLaunch = false
                                        loadAd()

                                        openappObserverCallback.onFinished()
                                    } else {
                                        if (MyAppIsland.startupAdEnabled) {
                                            showCount++
                                            if (showCount >= 3) {
                                                showCount = 0
                                                loadAd()
                                            }
                                        }

                                        openappObserverCallback.onFinished()
                                    }
                                }
                            }
                        }
                    } else {
                        openappObserverCallback.onFinished()
                    }
                } else {
                    isLoading = false
                    openappObserverCallback.onFinished()
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Example: loaded 3 hours ago gives a difference of 10,800,000 ms, under 4 × 3,600,000 =
         * 14,400,000, so true.
         */
        fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            val dateDifference: Long = Date().getTime() - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /**
         * Ads older than four hours count as unavailable even though appOpenAd is still set.
         */
        val isAdAvailable: Boolean
            get() = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }
}
