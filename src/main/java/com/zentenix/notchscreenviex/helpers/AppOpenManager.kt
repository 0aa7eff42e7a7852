/*
 * Keeps one app open ad in shared companion state, loads it through the Google Mobile Ads SDK and
 * shows it over the current activity while working with the splash screen's navigation timer.
 * loadAd either shows an ad already cached or requests a new one; AppOpenLoadCallback stores the
 * result with its load time and may show it at once; showAdIfAvailable chooses between showing
 * that ad, handing the observer to AdFlags, or just finishing the observer.
 * AppOpenFullScreenCallback clears the showing flag and notifies the observer, and on dismissal it
 * also drops the ad and loads a replacement. The ad, the showing and pending flags, the load time
 * and the retry count are companion fields shared by every caller.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.content.ContextWrapper
import android.text.TextUtils
import app.ads.AdObserverCallback
import app.nativead.AdFlags
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

/**
 * Constructing an instance only stores the application object in the companion's island field,
 * replacing any earlier one; all other behaviour is static companion state.
 */
class AppOpenManager(appIsland: MyAppIsland) {

    init {
        island = appIsland
    }

    companion object {
        /**
         * Load callback for the app open ad.
         */


        class AppOpenLoadCallback : AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            override fun onAdLoaded(ad: AppOpenAd) {
                // Stores the ad and its load time so canShowAd accepts it for the next four hours,
                // and resets the retry count that showAdIfAvailable uses on first launch.
                setAd(ad)
                loadTime = Date().time
                retryCount = 0

                // On a later launch, an ad that arrives while the splash is waiting is shown at
                // once, but only if no interstitial or rewarded ad is on screen.
                if (!MyAppIsland.firstLaunch) {
                    if (MyAppIsland.isDarkThemeCached() && !InterstitialAdManager.adShowing && !RewardedAdManager2.showingAd && MyAppIsland.isSplashSubtitleMissing()) {
                        // Suppress cancel exceptions
                        try {
                            SplashActivity.getCurrentInstance()?.cancelNavigation()
                        } catch(e: Exception){ }

                        // Cleared first because a pending flag would make showAdIfAvailable skip
                        // this show; the observer below resolves to this class's delaySplash,
                        // restarting splash navigation 250 ms after the ad ends.
                        setRequestPending(false)

                        // Show using the observer version
                        showAdIfAvailable(AdObserverCallback { delaySplash() })

                    }
                }

            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                // Only moves the count from 0 to 1, so after a failed load two misses in
                // showAdIfAvailable reach its third-miss reload; a count already above zero is
                // left as it is.
                if (retryCount == 0){
                    retryCount += 1
                }

                // Each failure calls AdFlags.loadAd(); showAdIfAvailable checks
                // AdFlags.currentAd() as its fallback.
                AdFlags.loadAd()

                // The splash timer is only reset on a later launch while the dark-theme and
                // splash-subtitle checks hold and isCountryAllowedForOffer is false; if any of
                // these checks throws, nothing is changed.
                try {
                    if (MyAppIsland.firstLaunch) return
                    if (!MyAppIsland.isDarkThemeCached() || !MyAppIsland.isSplashSubtitleMissing()) return
                    if (MyAppIsland.isCountryAllowedForOffer(SplashActivity.getCurrentInstance())) return

                } catch (e: Exception) { return }

                try {
                    SplashActivity.getCurrentInstance()?.cancelNavigation()
                } catch (e: Exception) { }

                try {
                    // The pending navigation is replaced by one 1550 ms out, so the splash moves
                    // on after a fixed delay once the load has failed.
                    SplashActivity.getCurrentInstance()?.scheduleNavigation(1550)
                }catch (e: Exception){ }

            }


            /**
             * Restarts splash navigation 250 ms out, ignoring exceptions; it is the observer for
             * ads shown from onAdLoaded.
             */
            fun delaySplash(){
                try {
                    SplashActivity.getCurrentInstance()?.scheduleNavigation(250)
                } catch (e: Exception){}
            }

        }



        /**
         * Full-screen callback for a shown app open ad.
         */
        class AppOpenFullScreenCallback(
            private val observerCallback: AdObserverCallback
        ) : FullScreenContentCallback() {

            /**
             * The ad is dropped before loadAd runs because loadAd checks canShowAd first and would
             * otherwise try to show the dismissed ad again instead of requesting a new one.
             */
            override fun onAdDismissedFullScreenContent() {
                setAd(null)
                setShowing(false)
                observerCallback.onFinished()
                loadAd()
            }


            /**
             * A failed show releases the showing flag and the observer but keeps the cached ad and
             * starts no new load.
             */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                setShowing(false)
                observerCallback.onFinished()
            }

            /**
             * Cancels pending splash navigation while the ad is on screen; observers such as
             * delaySplash restart it after the ad ends.
             */
            override fun onAdShowedFullScreenContent() {
                setShowing(true)

                try {
                    SplashActivity.getCurrentInstance()?.cancelNavigation()
                } catch (e: Exception){}
            }

        }



        /** Keep a reference to the current [AppOpenAd].  */
        private var appOpenAd: AppOpenAd? = null

        /** Activity used to show the ad.  */
        var currentActivity: Activity? = null


        /** AppOpenAd load callback.  */
        private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

        /**
         * Epoch milliseconds of the last successful load; it stays 0 until then.
         */
        private var loadTime: Long = 0

        /**
         * Context for the subscription checks; set by the constructor or lazily by loadAd.
         */
        private var island: MyAppIsland? = null


        fun setAd(ad: AppOpenAd?) {
            appOpenAd = ad
        }
        /**
         * Read-only view of the cached ad; setAd is the only way to replace it.
         */
        val ad: AppOpenAd?
            get() = appOpenAd




        /** Whether an app open ad is currently showing.  */
        var isShowingAd = false


        val isShowing: Boolean
            get() = isShowingAd

        // Ads are removed for a premium user.
        fun isAdsRemoved(): Boolean = AppSettings.isAnyFeatureEnabled(null)

        /**
         * Both this and isAdsRemoved pass a null context to AppSettings.isAnyFeatureEnabled, while
         * loadAd and showAdIfAvailable pass the application or the activity.
         */
        fun isPremium(): Boolean = isAdsRemoved()

        // When set, the next show request is skipped.
        var isRequestPending = false
            private set

        /** Request an ad.  */
        fun loadAd() {

            // The application is fetched lazily when no instance was constructed.
            if (island == null) {
                island = MyAppIsland.getAppInstance()
            }

            // A subscriber gets no ads; if the cast throws, for example because island and
            // currentActivity are both null, the check counts as not subscribed.
            val isSubscribed = try {
                if (island != null){
                    AppSettings.isAnyFeatureEnabled(island as ContextWrapper)
                }else {
                    AppSettings.isAnyFeatureEnabled(currentActivity as ContextWrapper)
                }
            }catch (e: Exception){ false }

            if (isSubscribed){
                return
            }

            // A fresh cached ad is not reloaded; on a later launch it is shown right away if the
            // splash is waiting and no other full-screen ad is up.
            if (canShowAd()) {
                if (MyAppIsland.firstLaunch == false && !InterstitialAdManager.adShowing && !RewardedAdManager2.showingAd && MyAppIsland.isSplashSubtitleMissing()) {
                    // Cancel any navigation and show ad
                    SplashActivity.getCurrentInstance()?.cancelNavigation()
                    setRequestPending(false)
                    showAdIfAvailable(AdObserverCallback { delaySplash() })
                }

            }else {

                try {
                    // initialize callback
                    loadCallback = AppOpenLoadCallback()
                    var store = 0
                    try {
                        // The store name maps to 1 for "google" and 2 for "fb", compared
                        // case-sensitively; anything else, or an exception, leaves 0, and only 1
                        // leads to a request.
                        if (!TextUtils.isEmpty(MyAppIsland.getStoreName())
                            && MyAppIsland.getStoreName() == "google"
                        ) {
                            store = 1 // Google store

                        } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName())
                            && MyAppIsland.getStoreName() == "fb"
                        ) {
                            store = 2 // facebook store
                        }
                    } catch (e: Exception) { }


                    if (store == 1) {

                        // A request is made only when splash ads are configured, with the
                        // application instance as its context; if that instance is null nothing is
                        // requested.
                        if (!MyAppIsland.isSplashAdsMissing()) {

                            val request = AdRequest.Builder().build()
                            if (loadCallback != null) {
                                MyAppIsland.getAppInstance()?.let {
                                    AppOpenAd.load(
                                        it,
                                        SplashActivity.getCAdUnitId().toString(),
                                        request,
                                        loadCallback!!,
                                    )
                                }

                            }
                        }
                    }

                }catch (e: Exception) {
                }
            }

        }


        /** Check if ad exists and can be shown.  */
        fun canShowAd(): Boolean {

            // Example: an ad loaded 3 hours ago passes, while one loaded 5 hours ago fails and has
            // to be reloaded.
            return ad != null && isLoadedWithin(4)
        }

        /**
         * Stays true until the first showAdIfAvailable call that finds neither an app open ad nor
         * an AdFlags ad.
         */
        var isFirstShow = true

        /**
         * Counts misses on first launch; the load callbacks reset it on success and raise it from
         * 0 to 1 on failure.
         */
        private var retryCount = 0

        fun showAdIfAvailable(observerCallback: AdObserverCallback) {


            // Any exception in the body is swallowed, and if it occurs before onFinished the
            // observer is not called.
            try {
                val isSubscribed = try {
                    if (island != null) {
                        AppSettings.isAnyFeatureEnabled(island as ContextWrapper)
                    } else {
                        AppSettings.isAnyFeatureEnabled(currentActivity as ContextWrapper)
                    }
                } catch (e: Exception) {
                    false
                }

                if (isSubscribed){
                    setShowing(false)
                    observerCallback.onFinished()
                    return
                }


                // A pending request swallows exactly one show call, because the else branch clears
                // it; a call while an ad is showing returns without notifying its observer.
                if (!isRequestPending) {
                    if (MyAppIsland.isSplashAdsMissing()) { observerCallback.onFinished(); return }
                    if (isShowing) { return }

                    // If app open ad exists, show it and set callback for dismissal
                    if (canShowAd()) {
                        // With no activity recorded the ad cannot be shown, so the observer is
                        // called at once.
                        if (currentActivity == null) { observerCallback.onFinished(); return }
                        // Set before show so a second request arriving during display is ignored.
                        setShowing(true)
                        // Attached before show so that dismissal or failure reaches this observer.
                        ad?.fullScreenContentCallback = AppOpenFullScreenCallback(observerCallback)
                        currentActivity?.let { activity ->
                            ad?.show(activity)
                        }
                        retryCount = 0
                    } else {
                        val appFlags = AdFlags

                        // With no app open ad ready, the AdFlags ad is shown with the same
                        // observer; on first launch every third fallback also calls loadAd, as
                        // counts 1 and 2 pass and 3 resets to 0.
                        if (appFlags.currentAd() != null) {
                            appFlags.showAd(observerCallback)

                            if (MyAppIsland.firstLaunch) {
                                retryCount += 1
                                if (retryCount >= 3) {
                                    retryCount = 0
                                    loadAd()
                                }
                            }

                            return
                        }

                        // First miss: set up interstitials and request an app open ad
                        if (isFirstShow) {
                            InterstitialAdManager.getInstance()
                            isFirstShow = false
                            loadAd()
                            observerCallback.onFinished()
                            return
                        }

                        // Same third-miss rule when no ad of either kind exists; the observer is
                        // then finished at once.
                        if (MyAppIsland.firstLaunch) {
                            retryCount += 1
                            if (retryCount >= 3) {

                                retryCount = 0
                                loadAd()

                            }
                        }

                        observerCallback.onFinished()
                    }

                } else {
                    // Skip this show and clear the pending request
                    setRequestPending(false)
                    observerCallback.onFinished()
                }

            }catch (e: Exception){
            }


        }


        /**
         * Compares elapsed milliseconds with hoursAgo times 3,600,000: for 4 that is 14,400,000
         * ms, so exactly four hours after loading the check is already false.
         */
        fun isLoadedWithin(hoursAgo: Long): Boolean {
            val dateDifference = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return (dateDifference < numMilliSecondsPerHour * hoursAgo)
        }

        fun setShowing(showing: Boolean) {
            isShowingAd = showing
        }


        /**
         * While true, the next showAdIfAvailable call finishes its observer without showing and
         * clears it; onAdLoaded and loadAd clear it before their own show.
         */
        fun setRequestPending(value: Boolean) {
            isRequestPending = value
        }

        /**
         * Unlike the load callback's version, this one lets exceptions from scheduleNavigation
         * propagate.
         */
        fun delaySplash(){
            SplashActivity.getCurrentInstance()?.scheduleNavigation(250)
        }
    }


}
