/*
 * Decides when to show an interstitial and which ad network supplies it, and falls back to other
 * networks, behind one shared set of counters and a single pending result callback. loadAd caches
 * an AdMob ad in companion state, and FullScreenCallback clears that state again after the ad is
 * dismissed or fails to show. showAd applies feature, configuration and frequency gates, then
 * calls showInterstitial. showInterstitial uses a ready ad at once, or shows a loading dialog and
 * runs a countdown that waits for the AdMob ad before trying the other networks in turn. Every
 * exit path tries to answer pendingCallback exactly once and then null it.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.ads.AdCountdownTimer
import app.ads.ResultCallback
import app.nativead.InterstitialAds
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.InterstitialAdManager
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdManager2 {

    companion object {
        private var instance: InterstitialAdManager2? = null

        /**
         * Lazily creates one shared manager. The companion fields below are shared state
         * regardless of which instance is used.
         */
        fun getInstance(): InterstitialAdManager2? {
            if (instance == null) instance = InterstitialAdManager2()
            return instance
        }

        var interstitialAd: InterstitialAd? = null
        var loading = false
        /**
         * showCounter gates the Yandex fallback and skipCounter gates whether an interstitial is
         * shown at all. Both start at 0, and every failure path below pre-loads them so the next
         * showAd call goes ahead.
         */
        var showCounter = 0
        var skipCounter = 0
        var adShowing = false
        var loadFailed = false
        /**
         * Holds the caller of the current showAd until some path answers it with an empty result.
         */
        var pendingCallback: ResultCallback? = null
    }

    var loadingDialog: Dialog? = null
    var countDownTimer: AdCountdownTimer? = null

    fun showLoading(activity: Activity) {
        // Dismisses any earlier dialog first, so a repeated call does not leave an orphaned dialog
        // on screen.
        dismissLoading()
        loadingDialog = Dialog(activity)
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        loadingDialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            }
        }

        val window = loadingDialog?.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        window?.attributes = layoutParams

        try {
            // Showing a dialog on a finishing activity would fail, so it is skipped in that case.
            if (!activity.isFinishing) loadingDialog?.show()
        } catch (e: Exception) {
        }
    }

    fun dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    fun loadAd(activity: Activity) {
        // Also returns while a load is already in flight, so at most one AdMob request runs at a
        // time.
        if (!DeviceHelper.isNetworkAvailable(activity) || AppSettings.isAnyFeatureEnabled(activity) || loading) return

        // Set before any early return. Every exit below except the success callback must clear it,
        // or later loads stay blocked.
        loading = true
        try {
            if (MyAppIsland.getInstance()?.appDetails == null) { loading = false; return }

            // 1 = AdMob, 2 = Facebook, 0 = anything else
            val splashProv = try {
                if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) &&
                    MyAppIsland.getSplashProvider().equals("google", ignoreCase = true)) 1
                else if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) &&
                    MyAppIsland.getSplashProvider().equals("fb", ignoreCase = true)) 2
                else 0
            } catch (e: Exception) { 0 }

            // Only the "google" provider requests an AdMob ad, and only when none is cached. Any
            // other provider just releases the loading flag.
            if (interstitialAd == null && splashProv == 1) {
                val adUnitId = SplashActivity.advertisementID
                if (adUnitId == null || TextUtils.isEmpty(adUnitId) || MyAppIsland.isNotPremiumConfigured) {
                    interstitialAd = null; loading = false; return
                }
                InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(),
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            loading = false
                            interstitialAd = ad
                            // Attaching the callback here lets dismissal clear this ad and trigger
                            // the next load.
                            ad.fullScreenContentCallback = FullScreenCallback(this@InterstitialAdManager2, activity)
                        }
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            interstitialAd = null; loading = false; loadFailed = true
                            // Preload the other networks as fallbacks
                            if (MyAppIsland.isFbProvider &&
                                InterstitialAdManager3.interstitialAd == null) {
                                InterstitialAdManager3.getOrCreateInstance().loadInterstitialAd(activity)
                            }
                            if (InterstitialAds.getInterstitialAd() == null) {
                                InterstitialAds.loadAd(activity, adId = MyAppIsland.getYandexAdUnitId())
                            }
                        }
                    })
            } else { loading = false }
        } catch (e: Exception) {
        }
    }

    fun showAd(activity: Activity, resultCallback: ResultCallback?) {
        // Stored before any gate runs, so even calls that are rejected early replace the previous
        // caller.
        pendingCallback = resultCallback

        if (AppOpenAdManager.isShowing) {
            return
        }

        if (AppSettings.isAnyFeatureEnabled(activity)) {
            if (pendingCallback != null) { 
                pendingCallback?.onResult("")
                pendingCallback = null
            }
            return
        }

        if (MyAppIsland.isNotPremiumConfigured) {
            if (pendingCallback != null) {
                pendingCallback?.onResult("")
                pendingCallback = null
            }
            return
        }

        // With no splash data, the caller is answered and the URL fallback of
        // InterstitialAdManager3 is opened instead of an ad.
        if (MyAppIsland.isSplashDataEmpty) {
            if (pendingCallback != null) {
                pendingCallback?.onResult("")
                pendingCallback = null
            }
            InterstitialAdManager3.getOrCreateInstance().openChromeUrl(activity, null)
            return
        }

        // The Yandex fallback is only allowed on every n-th call
        val cap = MyAppIsland.getYandexFrequency()
        // Example with a Yandex frequency of 3 and showCounter at 0: calls 1 to 3 raise it to 3
        // with shouldReset false. Call 4 sets it back to 1 with shouldReset true, so the fallback
        // is allowed on calls 4, 7, 10 and so on. A frequency of 1 or less allows it on every
        // call.
        val shouldReset: Boolean
        if (cap > 1) {
            if (showCounter < cap) {
                showCounter++
                shouldReset = false
            } else {
                showCounter = 1
                shouldReset = true
            }
        } else {
            shouldReset = true
        }

        // Only every n-th call shows an interstitial at all
        val frequency = MyAppIsland.getInterstitialFrequency()
        // Example with a frequency of 3 and skipCounter at 0: calls 1 to 3 are answered at once
        // and raise it to 3. Call 4 shows an ad and sets it to 1, so calls 4, 7 and 10 show ads.
        if (frequency > 1) {
            if (skipCounter >= frequency) {
                skipCounter = 1
                showInterstitial(activity, shouldReset)
            } else {
                if (pendingCallback != null) {
                    pendingCallback?.onResult("")
                    pendingCallback = null
                }
                skipCounter++
            }
        } else {
            showInterstitial(activity, shouldReset)
        }
    }

    fun showInterstitial(activity: Activity, resetCounters: Boolean) {
        // An ad held by InterstitialAdManager takes priority. The pending caller is handed to that
        // manager, which then answers it.
        if (InterstitialAdManager.interstitialAd != null) {
            InterstitialAdManager.adCallback = pendingCallback
            try {
                InterstitialAdManager.interstitialAd?.show(activity)
            } catch (e: Exception) {
                if (pendingCallback != null) {
                    pendingCallback?.onResult("")
                    pendingCallback = null
                }
                // A failed show pre-loads the counters so the next showAd call tries again instead
                // of skipping.
                skipCounter = MyAppIsland.getInterstitialFrequency()
                if (resetCounters) showCounter = MyAppIsland.getYandexFrequency()
            }
            return
        }

        // This manager's own cached AdMob ad. FullScreenCallback answers the caller when the ad is
        // dismissed or fails.
        if (interstitialAd != null) {
            try {
                interstitialAd?.show(activity)
            } catch (e: Exception) {
                if (pendingCallback != null) {
                    pendingCallback?.onResult("")
                    pendingCallback = null
                }
                skipCounter = MyAppIsland.getInterstitialFrequency()
                if (resetCounters) showCounter = MyAppIsland.getYandexFrequency()
            }
            return
        }

        // Any countdown left from an earlier call is stopped before a new one replaces it.
        try {
            countDownTimer?.cancel()
            countDownTimer?.reset()
        } catch (e: Exception) {
        }

        // Without a connection, loadAd would return at once, so only an already loaded
        // Yandex ad is worth waiting for; otherwise the caller is resolved now.
        if (!DeviceHelper.isNetworkAvailable(activity) && InterstitialAds.getInterstitialAd() == null) {
            if (pendingCallback != null) {
                pendingCallback?.onResult("")
                pendingCallback = null
            }
            skipCounter = MyAppIsland.getInterstitialFrequency()
            if (resetCounters) showCounter = MyAppIsland.getYandexFrequency()
            return
        }

        // Starts an AdMob load for the countdown to wait on. loadAd's own guards still apply.
        if (interstitialAd == null && !MyAppIsland.isCountryInList(activity)) {
            loadAd(activity)
        }

        showLoading(activity)

        // Waits for the ad while the loading dialog is shown, then falls back to the other networks
        countDownTimer = object : AdCountdownTimer(5000, 1000, true) {
            // On timeout the dialog is dismissed and the sources are tried in order: the AdMob ad,
            // a loaded and non-invalidated InterstitialAdManager3 ad, then the InterstitialAds ad.
            // Each one is given the pending caller or answers it on failure.
            override fun onFinish() {
                AdDisplayHelper.lastShowTime = SystemClock.elapsedRealtime()
                dismissLoading()
                // If an app-open ad is showing, the countdown ends without showing an ad or
                // answering the caller.
                if (AppOpenAdManager.isShowing) {
                    return
                }
                if (interstitialAd != null) {
                    adShowing = true
                    try {
                        interstitialAd?.show(activity)
                    } catch (e: Exception) {
                        pendingCallback?.onResult("")
                        pendingCallback = null
                        skipCounter = MyAppIsland.getInterstitialFrequency()
                        if (resetCounters) showCounter = MyAppIsland.getYandexFrequency()
                    }
                    return
                }
                val iam2 = InterstitialAdManager3.instance
                if (iam2 != null && InterstitialAdManager3.interstitialAd != null &&
                    InterstitialAdManager3.interstitialAd?.isAdLoaded == true &&
                    InterstitialAdManager3.interstitialAd?.isAdInvalidated == false) {
                    adShowing = true
                    iam2.callback = pendingCallback
                    try {
                        InterstitialAdManager3.interstitialAd?.show()
                    } catch (e: Exception) {
                        pendingCallback?.onResult("")
                        pendingCallback = null
                        skipCounter = MyAppIsland.getInterstitialFrequency()
                        if (resetCounters) showCounter = MyAppIsland.getYandexFrequency()
                    }
                    return
                }
                // The InterstitialAds ad is tried only on calls that the Yandex counter allowed.
                if (resetCounters) {
                    if (InterstitialAds.getInterstitialAd() != null) {
                        adShowing = true
                        InterstitialAds.setPendingCallback(pendingCallback)
                        try {
                            InterstitialAds.getInterstitialAd()?.show(activity)
                        } catch (e: Exception) {
                            pendingCallback?.onResult("")
                            pendingCallback = null
                            skipCounter = MyAppIsland.getInterstitialFrequency()
                            showCounter = MyAppIsland.getYandexFrequency()
                        }
                        return
                    }
                }
                // Nothing could be shown, so the counters are pre-loaded, the caller is answered,
                // and the URL fallback is opened.
                skipCounter = MyAppIsland.getInterstitialFrequency()
                if (resetCounters) showCounter = MyAppIsland.getYandexFrequency()
                pendingCallback?.onResult("")
                pendingCallback = null
                InterstitialAdManager3.getOrCreateInstance().openChromeUrl(activity, null)
            }

            // Each tick refreshes lastShowTime while the loading dialog is up. As soon as the
            // AdMob ad arrives, the countdown is stopped so onFinish cannot show a second ad, and
            // the ad is shown.
            override fun onTick(millisUntilFinished: Long) {
                AdDisplayHelper.lastShowTime = SystemClock.elapsedRealtime()
                if (AppOpenAdManager.isShowing) return
                if (interstitialAd != null) {
                    try {
                        countDownTimer?.cancel()
                        countDownTimer?.reset()
                    } catch (e: Exception) {
                    }
                    dismissLoading()
                    adShowing = true
                    try {
                        interstitialAd?.show(activity)
                    } catch (e: Exception) {
                        pendingCallback?.onResult("")
                        pendingCallback = null
                        skipCounter = MyAppIsland.getInterstitialFrequency()
                        if (resetCounters) showCounter = MyAppIsland.getYandexFrequency()
                    }
                }
            }
        }
        // Nothing waits for the ad until this start call; all later work happens in onTick and
        // onFinish.
        countDownTimer?.start()
    }

}
