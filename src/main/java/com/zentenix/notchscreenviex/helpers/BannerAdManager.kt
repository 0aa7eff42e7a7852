/*
 * Decides whether, and through which ad network, a full-screen ad or a banner is shown. showAd
 * throttles calls through the shared lastRequestTime and gates them with the attempt counter. It
 * then picks a provider: InterstitialAds when MyAppIsland allows the country, otherwise
 * InterstitialAdManager for store "google", InterstitialAdController for "fb", and a URL opener
 * for any other store. showBanner makes the same country and store choice for banners and passes
 * each helper only the containers it uses. Both return early when AppSettings reports any feature
 * enabled; for banners this also hides all three containers.
 */
package com.zentenix.notchscreenviex.helpers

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

class BannerAdManager {
    fun showAd(activity: Activity, resultCallback: ResultCallback?) {
        // Calls within 750 ms of the last accepted call do nothing at all, and the callback is not
        // invoked. The gap uses elapsedRealtime, so changes to the wall clock do not affect it.
        if (SystemClock.elapsedRealtime() - lastRequestTime >= 750) {
            lastRequestTime = SystemClock.elapsedRealtime()
            // A skipped attempt still answers the callback with an empty result, so the caller can
            // move on. See tryIncrementAttempt for when an attempt counts.
            if (!tryIncrementAttempt()) {
                resultCallback?.onResult("")
                return
            }
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                resultCallback?.onResult("")
                return
            }
            try {
                if (MyAppIsland.isCountryAllowed(activity)) {
                    InterstitialAds.requestShow(activity, resultCallback)
                } else if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName == "google") {
                    if (InterstitialAdManager.getInstance() != null) {
                        InterstitialAdManager.getInstance()
                            ?.showAd(activity, resultCallback)
                    }
                } else if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName == "fb") {
                    InterstitialAdController.getOrCreateInstance()
                        .showAd(activity, resultCallback)
                } else {
                    InterstitialAdController.getOrCreateInstance()
                        .openUrlInChrome(activity, resultCallback)
                }
            } catch (e: Exception) {
                // If the country check or the chosen provider throws any exception, the call falls
                // back to InterstitialAdManager when it has an instance.
                if (InterstitialAdManager.getInstance() != null) {
                    InterstitialAdManager.getInstance()
                        ?.showAd(activity, resultCallback)
                }
            }
        }
    }


    companion object {
        private var instance: BannerAdManager? = null
        /**
         * Creates one shared instance lazily on first use, without any locking.
         */
        fun getOrCreateInstance(): BannerAdManager {
            if (instance == null) {
                instance = BannerAdManager()
            }
            return instance ?: BannerAdManager()
        }


        /**
         * Starts at 1 and only grows, because nothing in this class resets it.
         */
        var attemptCount = 1
        /**
         * Returns false while attemptCount is below MyAppIsland.repeatCount, adding one on each
         * such call, and returns true from then on. Example with repeatCount 3: the first call
         * moves 1 to 2 and returns false, the second moves 2 to 3 and returns false, and the third
         * and every later call return true. An exception while reading repeatCount also counts as
         * true.
         */
        fun tryIncrementAttempt(): Boolean {
            try {
                if (attemptCount >= MyAppIsland.repeatCount) {
                    return true
                } else {
                    attemptCount += 1
                    return false
                }
            } catch (ignored: Exception) {
            }
            return true
        }

        fun showBanner(
            activity: Activity,
            relativeLarry: RelativeLayout,
            frameLarry: FrameLayout,
            relativeZuck: RelativeLayout,
            frameZuck: FrameLayout,
            parentYandBanner: RelativeLayout,
            frameYandBanner: FrameLayout,
            isAdaptive: Boolean,
            isOutOfApp: Boolean? = null
        ) {
            try {
                if (AppSettings.isAnyFeatureEnabled(activity)) {
                    relativeLarry.visibility = View.GONE
                    relativeZuck.visibility = View.GONE
                    parentYandBanner.visibility = View.GONE
                    return
                }
                // Only one provider loads a banner, and the containers of the other providers are
                // left as they are.
                if (MyAppIsland.isCountryAllowed(activity)) {
                    AdLayoutHelper.loadBanner(activity, parentYandBanner, frameYandBanner, isOutOfApp)
                } else if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName == "google") {
                    AdBannerManager.showAdaptiveBanner(
                        activity,
                        relativeLarry,
                        frameLarry,
                        relativeZuck,
                        frameZuck,
                        parentYandBanner,
                        frameYandBanner,
                        isAdaptive,
                        isOutOfApp
                    )
                } else if (!TextUtils.isEmpty(MyAppIsland.storeName) && MyAppIsland.storeName == "fb") {
                    AdBannerHelper.loadAdBanner(
                        activity,
                        relativeZuck,
                        frameZuck,
                        isAdaptive,
                        null,
                        null,
                        isOutOfApp
                    )
                } else {
                    AdBannerHelper.showBottomBanner(activity, relativeLarry, frameLarry)
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Lives in the companion object, so the 750 ms gap in showAd holds across every instance
         * of the class.
         */
        var lastRequestTime = 0L
    }
}
