/*
 * Decides for each interstitial request whether to show a Facebook Audience Network interstitial,
 * to skip straight to the caller's callback, or to open the next link from a rotating coupon list
 * in a Chrome custom tab. showAd checks the request and, when it is due, calls startAdCountdown.
 * That method starts a load if needed, shows a dimmed loading dialog and polls a five-second
 * timer, showing the ad once it is ready and otherwise falling back to openUrlInChrome. The
 * caller's callback waits in dismissCallback until whichever path ends the flow calls it once and
 * clears it. The loaded ad, the load flag, the call counter and the link index live in the
 * companion object, so every instance shares them.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import app.ads.AdCountdownTimer
import app.ads.ResultCallback
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenview.utils.AppSettings
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class InterstitialAdController {

    /**
     * Loading dialog shown during the countdown; each showLoadingDialog call replaces it, and it
     * is dismissed before the ad or link opens.
     */
    var loadingDialog: Dialog? = null
    /**
     * Callback of the pending showAd request; each path that ends the flow calls it with an empty
     * string and then nulls it, so it fires once.
     */
    var dismissCallback: ResultCallback? = null
    /**
     * Timer of the current countdown; it is cancelled and reset before a new one starts, when a
     * ready ad is shown early, or when loading fails.
     */
    var countDownTimer: AdCountdownTimer? = null

    /**
     * Calls the callback at once, with no ad, when app data is missing or an AppSettings feature
     * is on. When interstitials are blocked it also opens the next coupon link without a callback.
     */
    fun showAd(activity: Activity, callback: ResultCallback?) {
        dismissCallback = callback

        if (MyAppIsland.isAppDataMissing) { callback?.onResult(""); dismissCallback = null; return }
        if (AppSettings.isAnyFeatureEnabled(activity)) { callback?.onResult(""); dismissCallback = null; return }
        if (MyAppIsland.isInterstitialBlocked) { callback?.onResult(""); dismissCallback = null; openUrlInChrome(activity, null); return }

        // With maxRetries above 1 only the call that finds adCounter equal to maxRetries starts a
        // countdown. For example, with maxRetries 3 and adCounter at 0, calls one to three skip
        // and raise it to 3, call four shows and resets it to 1, and then every third call shows.
        if (MyAppIsland.maxRetries > 1) {
            if (MyAppIsland.maxRetries == adCounter) {
                adCounter = 1
                startAdCountdown(activity)
            } else {
                callback?.onResult("")
                dismissCallback = null
                ++adCounter
            }
        } else {
            startAdCountdown(activity)
        }
    }

    /**
     * Any exception from dismiss is ignored, so this can be called at any point, with or without a
     * dialog.
     */
    fun dismissLoadingDialog() {
        try {
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        } catch (ex: Exception) {
        }
    }

    /**
     * Allows one load at a time: isLoadingAd is set before the request and is cleared on load, on
     * error, or on any early exit after it was set. The first three checks return before the flag
     * is touched.
     */
    fun loadInterstitialAd(activity: Activity) {
        if (!NetworkUtils.isNetworkConnected(activity)) return
        if (AppSettings.isAnyFeatureEnabled(activity)) return
        if (MyAppIsland.isCountryAllowed(activity)) return
        if (isLoadingAd) return
        isLoadingAd = true
        try {
            val island = MyAppIsland.appInstance
            val detailApp = island?.getAppDetails()
            val adDetail = detailApp?.fbinter
            val fbInterID = adDetail
            // Needs adstatus equal to "1", ignoring case, and a non-empty fbinter unit id;
            // otherwise the flag is cleared so a later call can try again.
            if (detailApp?.adstatus == null || TextUtils.isEmpty(detailApp.adstatus) || !detailApp.adstatus.equals("1", true) || fbInterID == null || TextUtils.isEmpty(fbInterID)) {
                isLoadingAd = false
                return
            }

            // A loaded ad that is not invalidated is kept instead of being replaced.
            if (interstitialAd != null && interstitialAd!!.isAdLoaded && interstitialAd?.isAdInvalidated == false) {
                isLoadingAd = false
                return
            }
            // Replaces the shared ad. The listener below captures this activity, and its callbacks
            // open links and reload on it.
            interstitialAd = InterstitialAd(activity, fbInterID)
            val listener: InterstitialAdListener = object : InterstitialAdListener {
                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
                override fun onAdLoaded(ad: Ad) {
                    isLoadingAd = false
                }

                // The failed ad is destroyed and cleared. The fallback runs only if a showAd
                // request is pending and its loading dialog is still up: the countdown stops, the
                // coupon link opens and fires the callback, and adCounter is set to maxRetries so
                // the next showAd call starts a countdown at once.
                override fun onError(ad: Ad, adError: AdError) {
                    isLoadingAd = false
                    if (interstitialAd != null) interstitialAd?.destroy()
                    interstitialAd = null
                    if (dismissCallback != null) {
                        try {
                            if (loadingDialog != null && loadingDialog?.isShowing == true) {
                                try {
                                    if (countDownTimer != null) {
                                        countDownTimer?.cancel()
                                        countDownTimer?.reset()
                                    }
                                } catch (ex: Exception) {
                                }
                                dismissLoadingDialog()
                                adCounter = MyAppIsland.maxRetries
                                openUrlInChrome(activity, dismissCallback)
                                return
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }

                // Ends a shown ad: destroys it, clears adShowing and fires the pending callback
                // once. It then may preload the next ad, depending on the MyAppIsland and
                // InterstitialAdManager flags.
                override fun onInterstitialDismissed(ad: Ad) {
                    if (interstitialAd != null) interstitialAd?.destroy()
                    InterstitialAdManager.adShowing = false
                    interstitialAd = null
                    if (dismissCallback != null) {
                        dismissCallback?.onResult("")
                        dismissCallback = null
                    }
                    if (MyAppIsland.isAdEnabled || MyAppIsland.isPremiumEnabled && InterstitialAdManager.adLoadFailed) loadInterstitialAd(activity)
                }

                override fun onInterstitialDisplayed(ad: Ad) {
                    InterstitialAdManager.adShowing = true
                }
            }
            val interstitialLoadAdConfig =
                interstitialAd?.buildLoadAdConfig()?.withAdListener(listener)?.build()
            // loadAd runs only when a config could be built from a non-null ad.
            if (interstitialLoadAdConfig != null) {
                interstitialAd?.loadAd(interstitialLoadAdConfig)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Dismisses any earlier dialog first, so only one is tracked. The new dialog is
     * non-cancelable, full width and centered, and it dims the screen behind it to 0.82. show is
     * skipped when the activity is finishing.
     */
    fun showLoadingDialog(activity: Activity) {
        dismissLoadingDialog()
        loadingDialog = Dialog(activity)
        val window = loadingDialog?.window
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog?.setContentView(R.layout.dialog_loading)
        loadingDialog?.setCancelable(false)
        loadingDialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = window?.attributes
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER
        }

        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)

        // Reassigns the window attributes so the centered gravity set above is applied.
        window?.attributes = layoutParams
        try {
            if (!activity.isFinishing) loadingDialog?.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Stops any running countdown first, so two timers never poll the shared ad.
     */
    fun startAdCountdown(activity: Activity) {
        try {
            if (countDownTimer != null) {
                countDownTimer?.cancel()
                countDownTimer?.reset()
            }
        } catch (ex: Exception) {
        }
        // When offline with no ad object, the request ends at once with the callback. adCounter is
        // set to maxRetries so the next showAd call tries again immediately.
        if (!NetworkUtils.isNetworkConnected(activity) && interstitialAd == null
        ) {
            if (dismissCallback != null) {
                dismissCallback?.onResult("")
                dismissCallback = null
            }
            adCounter = MyAppIsland.maxRetries
            return
        }
        val isBlocked = MyAppIsland.isInterstitialBlocked
        // Blocked interstitials go to the coupon link, which fires the pending callback.
        if (isBlocked) {
            openUrlInChrome(activity, dismissCallback)
            return
        }
        // Starts a load when there is no usable ad; loadInterstitialAd itself returns early if a
        // load is already in progress.
        if (interstitialAd == null || interstitialAd?.isAdLoaded != true || interstitialAd?.isAdInvalidated == true) {
            loadInterstitialAd(activity)
        }
        showLoadingDialog(activity)
        val frequency = 5000L
        val interval = 1000L
        countDownTimer = object : AdCountdownTimer(frequency, interval, true) {
            // At the end of the wait the dialog is dismissed and a ready ad is shown. Otherwise
            // the coupon link opens and fires the callback, and adCounter is set to maxRetries; if
            // show throws, the link opens too. Both callbacks store the current elapsed time in
            // BannerAdManager.lastRequestTime.
            override fun onFinish() {
                BannerAdManager.lastRequestTime =
                    SystemClock.elapsedRealtime()
                dismissLoadingDialog()
                try {
                    if (interstitialAd != null && interstitialAd!!.isAdLoaded && interstitialAd?.isAdInvalidated == false) {
                        InterstitialAdManager.adShowing = true
                        interstitialAd?.show()
                    } else {
                        adCounter = MyAppIsland.maxRetries
                        openUrlInChrome(activity, dismissCallback)
                    }
                } catch (e: Exception) {
                    openUrlInChrome(activity, dismissCallback)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // With 5000 ms in total, a tick reporting 4200 ms or less comes at least 800 ms
                // after the start. From then on, a ready ad is shown early after the timer is
                // cancelled and reset and the dialog is dismissed.
                if (millisUntilFinished <= 4200) {
                    BannerAdManager.lastRequestTime =
                        SystemClock.elapsedRealtime()
                    if (interstitialAd != null) {
                        if (interstitialAd?.isAdLoaded == true && interstitialAd?.isAdInvalidated == false) {
                            try {
                                if (countDownTimer != null) {
                                    countDownTimer?.cancel()
                                    countDownTimer?.reset()
                                }
                            } catch (ex: Exception) {
                            }
                            dismissLoadingDialog()
                            InterstitialAdManager.adShowing = true
                            interstitialAd?.show()
                        }
                    }
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * A non-null callback replaces the pending one, while null keeps whatever is pending. The
     * pending callback is fired and cleared before a link is picked. Nothing opens when an
     * AppSettings feature is on or the coupon list is null or empty.
     */
    fun openUrlInChrome(activity: Activity, callback: ResultCallback?) {
        if (callback != null) {
            dismissCallback = callback
        }
        if (AppSettings.isAnyFeatureEnabled(activity)) {
            if (dismissCallback != null) {
                dismissCallback?.onResult("")
                dismissCallback = null
            }
            return
        }
        try {
            dismissLoadingDialog()
            val couponList = MyAppIsland.couponList
            if (couponList == null || couponList.size < 1) {
                if (dismissCallback != null) {
                    dismissCallback?.onResult("")
                    dismissCallback = null
                }
                return
            } else if (dismissCallback != null) {
                dismissCallback?.onResult("")
                dismissCallback = null
            }
            // Takes the link at urlIndex and falls back to the first entry if that fails. If both
            // fail, for example on null entries, the link stays empty and nothing opens.
            var currentLink = ""
            try {
                currentLink = couponList[urlIndex]!!
            } catch (ex: Exception) {
                try {
                    currentLink = couponList[0]!!
                } catch (inner: Exception) {
                }
            }
            // Advances the index with wraparound so repeated calls rotate through the list; with
            // three links it goes 0, 1, 2, 0. It advances even when the picked link was empty.
            try {
                ++urlIndex
                if (urlIndex >= couponList.size) {
                    urlIndex = 0
                }
            } catch (ex: Exception) {
                urlIndex = 0
            }
            try {
                if (currentLink.isNotEmpty() && !TextUtils.isEmpty(currentLink) && isChromeInstalled(
                        activity
                    )
                ) {
                    val customTabsIntent =
                        CustomTabsIntent.Builder().setToolbarColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        ).build()
                    // Pins the tab to the com.android.chrome package, which is why
                    // isChromeInstalled is checked above.
                    customTabsIntent.intent.setPackage("com.android.chrome")
                    customTabsIntent.launchUrl(activity, Uri.parse(currentLink))
                    AppOpenManager.isShowingAd = true
                }
            } catch (ex: Exception) {
                // When no activity can handle the intent, chromeAvailable is cached as false, so
                // later calls skip the launch without asking the package manager.
                if (ex.message.toString()
                        .contains("No Activity found to handle Intent", false)
                ) {
                    chromeAvailable = false
                }
            }
        } catch (e: Exception) {
        }
    }


    companion object {

        var instance: InterstitialAdController? = null
        var interstitialAd: InterstitialAd? = null
        var isLoadingAd = false
        /**
         * Counts showAd calls toward maxRetries; set to maxRetries after a failed or skipped
         * countdown so the next call shows.
         */
        var adCounter = 0
        /**
         * Next position in MyAppIsland.couponList; wraps to 0 at the end.
         */
        var urlIndex = 0

        /** Yandex interstitial unit id (remote config promo title), set at splash. */
        private var promoTitle: String? = null

        fun setPromoTitle(value: String?) {
            promoTitle = value
        }
        /**
         * Creates the shared controller on the first call and returns that same one after.
         */
        fun getOrCreateInstance(): InterstitialAdController {
            if (instance == null) {
                instance = InterstitialAdController()
            }
            return instance!!
        }

        /**
         * Cached Chrome check: null until checked, then set by isChromeInstalled or by a failed
         * launch.
         */
        var chromeAvailable: Boolean? = null

        /**
         * Looks up the com.android.chrome package once and caches the answer; any lookup error
         * counts as not installed.
         */
        fun isChromeInstalled(context: Context): Boolean {
            if (chromeAvailable != null) {
                return chromeAvailable ?: true
            }

            return try {
                val pm = context.packageManager
                pm.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES)
                chromeAvailable = true
                true
            } catch (e: PackageManager.NameNotFoundException) {
                chromeAvailable = false
                false
            } catch (e: Exception) {
                chromeAvailable = false
                false
            }
        }
    }
}
