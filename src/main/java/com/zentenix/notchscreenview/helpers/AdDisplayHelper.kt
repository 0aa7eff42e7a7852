/*
 * Decides whether an ad may be shown and which provider shows it, for both banners and
 * interstitials. Both paths do nothing when AppSettings.isAnyFeatureEnabled is true. Otherwise
 * they go to the AdLayoutHelper/InterstitialAds path when MyAppIsland.isCountryInList holds, or
 * else choose by MyAppIsland.splashProvider: "google", "fb", or any other value. Interstitials
 * must also pass a 750 ms debounce and the canShowAd frequency gate. That state lives in the
 * companion, so every instance from getInstance shares it.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.ads.ResultCallback
import app.nativead.AdLayoutHelper
import app.nativead.InterstitialAds
import com.zentenix.notchscreenview.utils.AppSettings

class AdDisplayHelper {
    companion object {
        /**
         * Frequency counter for canShowAd, starting at 1; it rises by one on each blocked call
         * until it reaches MyAppIsland.intB0.
         */
        var count = 1
        var lastShowTime = 0L
        private var storedInstance: AdDisplayHelper? = null


        fun getInstance(): AdDisplayHelper {
            return storedInstance ?: AdDisplayHelper().also { storedInstance = it }
        }

        /**
         * Example with intB0 = 3: the first call sees count 1 and returns false (count becomes 2).
         * The second returns false (count becomes 3). The third and every later call return true,
         * because count is no longer incremented. Any exception lets the ad through.
         */
        fun canShowAd(): Boolean {
            return try {
                val appConfig = MyAppIsland
                if (count >= appConfig.intB0) {
                    true
                } else {
                    ++count
                    false
                }
            } catch (e: Exception) {
                true
            }
        }

        fun loadBanner(
            activity: Activity, relativeLarry: RelativeLayout, frameLarry: FrameLayout,
            relativeZuck: RelativeLayout, frameZuck: FrameLayout,
            parentYandBanner: RelativeLayout, frameYandBanner: FrameLayout,
            forceFallback: Boolean, isCloseable: Boolean? = null
        ) {
            try {
                // Hides all three banner containers instead of loading anything.
                if (AppSettings.isAnyFeatureEnabled(activity)) {
                    relativeLarry.visibility = View.GONE
                    relativeZuck.visibility = View.GONE
                    parentYandBanner.visibility = View.GONE
                    return
                }

                val appConfig = MyAppIsland
                if (appConfig.isCountryInList(activity)) {
                    AdLayoutHelper.loadBanner(activity, parentYandBanner, frameYandBanner, isCloseable)
                } else {
                    val provider = appConfig.splashProvider
                    // "google" gets every container pair plus forceFallback, and "fb" uses only
                    // the Zuck pair. Null, empty or any other provider falls through to
                    // SmallBannerHelper with the Larry pair.
                    if (!TextUtils.isEmpty(provider) && provider == "google") {
                        GoogleBannerManager.showBanner(
                            activity, relativeLarry, frameLarry, relativeZuck, frameZuck,
                            parentYandBanner, frameYandBanner, forceFallback, isCloseable
                        )
                    } else if (!TextUtils.isEmpty(provider) && provider == "fb") {
                        SmallBannerHelper.loadAdBanner(activity, relativeZuck, frameZuck, forceFallback, explicitIsDarkTheme = isCloseable)
                    } else {
                        SmallBannerHelper.showSmallBanner(activity, relativeLarry, frameLarry)
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    fun showAd(activity: Activity, callback: ResultCallback?) {
        // A call within 750 ms of the previous one returns without invoking the callback. The
        // timestamp is updated before the other gates, so gated calls also restart the window;
        // elapsedRealtime is unaffected by wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastShowTime < 750) return
        lastShowTime = SystemClock.elapsedRealtime()

        // canShowAd runs before the feature check, so the counter advances even when the feature
        // check then skips the ad. Skips report an empty result so the caller can continue.
        if (!canShowAd()) {
            callback?.onResult("")
            return
        }

        if (AppSettings.isAnyFeatureEnabled(activity)) {
            callback?.onResult("")
            return
        }

        try {
            val appConfig = MyAppIsland
            if (appConfig.isCountryInList(activity)) {
                InterstitialAds.requestShow(activity, callback)
            } else {
                val provider = appConfig.splashProvider
                if (!TextUtils.isEmpty(provider) && provider == "google") {
                    InterstitialAdManager2.getInstance()?.showAd(activity, callback)
                } else if (!TextUtils.isEmpty(provider) && provider == "fb") {
                    InterstitialAdManager3.getOrCreateInstance().showAdThenOpen(activity, callback)
                } else {
                    InterstitialAdManager3.getOrCreateInstance().openChromeUrl(activity, callback)
                }
            }
        } catch (e: Exception) {
            // Any exception during routing falls back to the "google" manager; if its getInstance
            // returns null, the callback is not called.
            InterstitialAdManager2.getInstance()?.showAd(activity, callback)
        }
    }
}
