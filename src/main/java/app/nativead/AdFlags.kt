/*
 * Loads and shows one app-open ad at a time, keeping the ad, its loader, a retry counter and a
 * loading flag in shared companion state. loadAd stops when AppSettings reports a feature enabled.
 * Otherwise it shows an already cached ad when the launch and banner conditions allow, or it
 * starts a single load guarded by the loading flag. The load listener caches the ad and may show
 * it at once. showAd attaches event callbacks, shows the ad on AppOpenManager's current activity
 * and, on dismissal, clears the cache and calls loadAd again. SplashActivity navigation is
 * cancelled while an ad takes the screen and rescheduled once it is done.
 */
package app.nativead

import app.ads.AdObserverCallback
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.AppSettings
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class AdFlags(island: MyAppIsland?) {

    /**
     * Constructing any instance replaces the island used by all later loadAd and showAd calls,
     * because every field lives in the companion and is shared.
     */
    init {
        AdFlags.island = island
    }

    companion object InterstitialHolder {
        private var island: MyAppIsland? = null
        /**
         * The cached ad. Its presence makes loadAd try to show instead of load, and onAdDismissed
         * clears it.
         */
        private var ad: AppOpenAd? = null
        private var loader: AppOpenAdLoader? = null
        /**
         * Raised by a first load failure and by ad-less showAd calls during the first launch. It
         * is reset after a successful load, after a show attempt and on reaching 3.
         */
        private var retryCount = 0
        /**
         * True while a request is outstanding, so repeated loadAd calls don't start a second one.
         * It is cleared by either load callback, by an unusable app config and by a caught
         * exception.
         */
        private var loading = false

        fun loadAd() {
            // Falls back to the application instance when no AdFlags has been constructed, so the
            // settings check and the loader below have a context.
            if (island == null) island = MyAppIsland.appInstance

            var skipAds = false
            try {
                // If both island and the current activity are null, the !! throws. The catch then
                // leaves skipAds false, so ad handling continues.
                skipAds = AppSettings.isAnyFeatureEnabled((island ?: AppOpenManager.currentActivity)!!)
            } catch (_: Exception) {
            }

            if (skipAds) return

            when {
                // A cached ad is shown only outside the first launch, while no interstitial is
                // showing and while isBannerHidden is set. Otherwise this call does nothing and
                // the ad stays cached.
                currentAd() != null -> {
                    if (
                        !MyAppIsland.firstLaunch &&
                        !InterstitialAdManager.adShowing &&
                        MyAppIsland.isBannerHidden
                    ) {
                        try {
                            // Stops pending splash navigation so it doesn't move on beneath the
                            // ad. showSplashAfterDelay schedules navigation again when the ad
                            // finishes.
                            SplashActivity.activeInstance()?.cancelNavigation()
                        } catch (_: Exception) {
                        }

                        // Cleared before showAd because showAd treats a pending request as a
                        // reason to finish immediately without showing anything.
                        AppOpenManager.setRequestPending(false)
                        showAd { showSplashAfterDelay() }
                    }
                }

                !loading -> {
                    loading = true

                    try {
                        val app = MyAppIsland.appInstance?.appDetails

                        // A load needs app details with a non-empty yandexappopen unit id and an
                        // adstatus of "1". Otherwise the flag is released and nothing is
                        // requested.
                        if (
                            app == null ||
                            app.yandexappopen.isNullOrEmpty() ||
                            app.adstatus.isNullOrEmpty() ||
                            !app.adstatus.equals("1", ignoreCase = true)
                        ) {
                            loading = false
                            return
                        }

                        val listener = object : AppOpenAdLoadListener {

                            override fun onAdLoaded(ad: AppOpenAd) {
                                storeAd(ad)
                                retryCount = 0
                                loading = false

                                // The ad is stored before these checks, so even when one returns
                                // early the ad stays cached for a later loadAd call to show.
                                when {
                                    MyAppIsland.firstLaunch -> return
                                    !MyAppIsland.isAppOpenAllowed -> return
                                    InterstitialAdManager.adShowing -> return
                                    !MyAppIsland.isBannerHidden -> return
                                }

                                try {
                                    SplashActivity.activeInstance()?.cancelNavigation()
                                } catch (_: Exception) {
                                }

                                AppOpenManager.setRequestPending(false)
                                showAd { showSplashAfterDelay() }
                            }

                            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                                if (retryCount == 0) retryCount++
                                loading = false

                                // During the first launch, or when app-open ads aren't allowed, a
                                // failure leaves navigation alone. Otherwise the splash screen is
                                // rescheduled with a longer delay than the 250 used after an ad.
                                try {
                                    when {
                                        MyAppIsland.firstLaunch -> return
                                        !MyAppIsland.isAppOpenAllowed -> return
                                    }
                                } catch (_: Exception) {
                                    return
                                }

                                try {
                                    SplashActivity.activeInstance()?.cancelNavigation()
                                } catch (_: Exception) {
                                }

                                try {
                                    SplashActivity.activeInstance()?.scheduleNavigation(1550L)
                                } catch (_: Exception) {
                                }
                            }
                        }

                        // The loader is created once from the island and reused by every later
                        // load.
                        if (loader == null) {
                            island?.let { loader = AppOpenAdLoader(it) }
                        }

                        val unitId = app?.yandexappopen ?: return

                        loader?.apply {
                            setAdLoadListener(listener)
                            val request = AdRequestConfiguration.Builder(unitId).build()
                            loadAd(request)
                        }
                    } catch (_: Exception) {
                        loading = false
                    }
                }
            }
        }

        /**
         * Lets the splash screen continue with the short 250 delay once an ad has finished or been
         * skipped.
         */
        private fun showSplashAfterDelay() {
            try {
                SplashActivity.activeInstance()?.scheduleNavigation(250L)
            } catch (_: Exception) {
            }
        }

        fun currentAd(): AppOpenAd? = ad

        fun storeAd(value: AppOpenAd?) {
            ad = value
        }

        /**
         * Every path calls callback.onFinished except two: when AppOpenManager already reports an
         * ad showing, and when an exception is caught.
         */
        fun showAd(callback: AdObserverCallback) {
            var skipAds = false
            try {
                skipAds = AppSettings.isAnyFeatureEnabled((island ?: AppOpenManager.currentActivity)!!)
            } catch (_: Exception) {
            }

            try {
                if (skipAds) {
                    AppOpenManager.setShowing(false)
                    callback.onFinished()
                    return
                }

                // A pending request is consumed here: the flag is cleared and the caller continues
                // without an ad.
                if (AppOpenManager.isRequestPending) {
                    AppOpenManager.setRequestPending(false)
                    callback.onFinished()
                    return
                }

                if (AppOpenManager.isShowing) return

                if (currentAd() != null) {
                    // Marked as showing before show() so that a second showAd call made in between
                    // returns early.
                    AppOpenManager.setShowing(true)

                    currentAd()?.setAdEventListener(object : AppOpenAdEventListener {
                        override fun onAdShown() {
                            AppOpenManager.setShowing(true)
                            try {
                                SplashActivity.activeInstance()?.cancelNavigation()
                            } catch (_: Exception) {
                            }
                        }

                        override fun onAdDismissed() {
                            // The listener is detached and the ad dropped before loadAd. Otherwise
                            // loadAd would find the dismissed ad still cached and try to show it
                            // again instead of loading a new one.
                            currentAd()?.setAdEventListener(null)
                            storeAd(null)

                            AppOpenManager.setShowing(false)
                            callback.onFinished()
                            loadAd()
                        }

                        override fun onAdFailedToShow(adError: AdError) {
                            AppOpenManager.setShowing(false)
                            callback.onFinished()
                        }

                        override fun onAdClicked() {
                        }

                        override fun onAdImpression(data: ImpressionData?) {
                        }
                    })

                    // With no current activity the ad can't be shown, so the flag is reset and the
                    // caller continues while the ad stays cached.
                    val activity = AppOpenManager.currentActivity
                    if (activity != null) {
                        currentAd()?.show(activity)
                    } else {
                        AppOpenManager.setShowing(false)
                        callback.onFinished()
                    }
                    retryCount = 0
                    return
                }

                when {
                    // With no cached ad, the first call starts a load and lets the caller continue
                    // at once rather than waiting for it.
                    AppOpenManager.isFirstShow -> {
                        AppOpenManager.isFirstShow = false
                        loadAd()
                        callback.onFinished()
                    }

                    else -> {
                        // During the first launch, every third ad-less call retries the load. For
                        // example, retryCount goes 0 → 1 → 2 → 3, then resets to 0 and loadAd
                        // runs.
                        if (MyAppIsland.firstLaunch) {
                            retryCount++
                            if (retryCount >= 3) {
                                retryCount = 0
                                loadAd()
                            }
                        }
                        callback.onFinished()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }
}
