/*
 * Handles the outcome of a load started by AppOpenAdManager.loadAd. On success it stores the ad
 * and its load time. When startupAdEnabled is off, the dark-theme setting is on, the splash is up
 * and no other full-screen ad is showing, it also pauses splash navigation, shows the ad and
 * resumes navigation 250 ms after it ends. On failure it starts an AdFlags load and, for the same
 * splash conditions with a disallowed country, reschedules navigation.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import app.ads.AdObserverCallback
import app.nativead.AdFlags
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

/**
 * Receives the result of loading the app open ad.
 */
class AppOpenLoadCallback : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        AppOpenAdManager.appOpenAd = ad
        AppOpenAdManager.loadTime = Date().getTime()
        // A fresh ad restarts the three-fallback-show count in AppOpenAdManager.showAd.
        AppOpenAdManager.showCount = 0
        if (!MyAppIsland.startupAdEnabled) {
            if (MyAppIsland.isDarkThemeSet() && !InterstitialAdManager.adShowing && !RewardAdHelper.isShowingAd && MyAppIsland.isSplashShowing()
            ) {
                try {
                    SplashActivity.getCurrentInstance()?.cancelNavigation()
                } catch (e: Exception) {
                }
                AppOpenAdManager.isLoading = false
                AppOpenAdManager.showAd(object : AdObserverCallback {
                    override fun onFinished() {
                        try {
                            SplashActivity.getCurrentInstance()?.scheduleNavigation(250L)
                        } catch (e: Exception) {
                        }
                    }
                })
            }

        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // Only moves 0 to 1; a higher count is left unchanged.
        if (AppOpenAdManager.showCount == 0) {
            AppOpenAdManager.showCount = AppOpenAdManager.showCount + 1
        }
        AdFlags.loadAd()
        try {
            if (!MyAppIsland.startupAdEnabled && MyAppIsland.isDarkThemeSet() && MyAppIsland.isSplashShowing()
                && !MyAppIsland.isActivityCountryAllowed(SplashActivity.getCurrentInstance())
            ) {
                try {
                    SplashActivity.getCurrentInstance()?.cancelNavigation()
                } catch (ignore: java.lang.Exception) {
                }
                try {
                    // Replaces the cancelled navigation with a 1550 ms delay.
                    SplashActivity.getCurrentInstance()?.scheduleNavigation(1550L)
                } catch (ignore: java.lang.Exception) {
                }
            }
        } catch (ignore: java.lang.Exception) {
        }
    }
}
