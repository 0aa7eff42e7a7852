/*
 * Gates a user action behind an interstitial ad. showAdThenOpen either reports back at once, opens
 * a link, or starts showLoadingAndAd. That method shows a dimmed loading dialog and runs a
 * countdown that displays the loaded interstitial; otherwise it falls back to openChromeUrl, which
 * opens the next URL from listY in a Chrome Custom Tab. The ad, the loading flag, the click
 * counter and the URL index live in the companion object, so they are shared by every instance.
 * The per-instance callback is nulled right after it fires, so a flow reports its result at most
 * once. Calling loadInterstitialAd early lets an ad be ready before the dialog appears.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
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
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.ads.AdCountdownTimer
import app.ads.ResultCallback
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.AppSettings
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import androidx.browser.customtabs.CustomTabsIntent

class InterstitialAdManager3  {

    /**
     * Each completion path calls onResult("") and then clears this field, so a stale listener is
     * never invoked twice.
     */
    var callback:ResultCallback?=null
    private var loadingDialog: Dialog? = null


    private var countDownTimer: AdCountdownTimer? = null


    fun showAdThenOpen(newactivity: Activity, listener: ResultCallback?) {
        // Stored before any check so the asynchronous paths (ad error, ad dismissal, timer finish)
        // can report to the same listener later.
        callback=listener

        if (MyAppIsland.appHelper.isNotPremiumConfigured()) {
            if(callback!=null) {
                callback?.onResult("")
                callback=null
            }

            return
        }

        if(AppSettings.isAnyFeatureEnabled(newactivity)){
            if(callback!=null) {
                callback?.onResult("")
                callback=null
            }
            return
        }



        if(MyAppIsland.appHelper.isFlagMatchedAllowed()) {
            if(callback!=null) {
                callback?.onResult("")
                callback=null
            }
            // The callback is fired and cleared first, and null is passed here, so openChromeUrl
            // sees no pending listener.
            openChromeUrl(newactivity,null)
            return
        }
        var apiVal = MyAppIsland.appHelper.intP


        // Worked example with intP = 3 and adCounter starting at 0: clicks one to three raise the
        // counter to 3, click four matches and resets it to 1 and shows the ad, clicks five and
        // six raise it to 3 again, and click seven shows the next ad.
        if(apiVal>1){
            // the ad flow runs only when the counter reaches intP
            if(apiVal==adCounter){
                adCounter=1
                showLoadingAndAd(newactivity)
            }else{
                callback?.onResult("")
                callback=null
                adCounter++
            }

        }else{
            // the ad flow runs on every click
            showLoadingAndAd(newactivity)
        }

    }


    /**
     * Exceptions raised during dismissal are ignored.
     */
    private fun dismissLoadingDialog() {
        try {

            if (loadingDialog != null) {

                loadingDialog?.takeIf { it.isShowing }?.dismiss()
            }
        } catch (_: java.lang.Exception) {
        }
    }

    //load interstitial ad in background
    fun loadInterstitialAd(activity: Activity) {
        // The isLoadingAd check stops a second load from starting while one is still in flight.
        if (!DeviceHelper.isNetworkAvailable(activity) || AppSettings.isAnyFeatureEnabled(activity) || MyAppIsland.appHelper.isCountryInList(
                activity) || isLoadingAd
        ) return

        // Set before validation, which is why every early return below resets it to false.
        isLoadingAd = true
        try {

            if (MyAppIsland.appHelper.instance?.appDetails
                    ?.adstatus !=null &&  TextUtils.isEmpty(
                    MyAppIsland.appHelper.instance?.appDetails?.adstatus )){
                isLoadingAd = false
                return
            }


            // A null adstatus also fails this case-insensitive comparison, so loading goes ahead
            // only when adstatus is "1" in either case.
            if (!MyAppIsland.appHelper.instance?.appDetails?.adstatus.equals("1", true)){
                isLoadingAd = false
                return
            }

            if (MyAppIsland.appHelper.instance?.appDetails?.fbinter .isNullOrEmpty() ){
                isLoadingAd = false
                return
            }

            // An ad that is already loaded and still valid is kept instead of being requested
            // again.
            if (interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated) {
                isLoadingAd = false
                return
            }


            interstitialAd = InterstitialAd(activity, MyAppIsland.appHelper.instance?.appDetails?.fbinter)
            val loadAdConfig = interstitialAd!!.buildLoadAdConfig()
                ?.withAdListener(object : InterstitialAdListener {
                    override fun onAdClicked(ad: Ad) {


                    }

                    override fun onAdLoaded(ad: Ad) {
                        isLoadingAd = false

                    }

                    // The ad reference is cleared so the next flow starts a fresh load.
                    override fun onError(ad: Ad, adError: AdError) {
                        isLoadingAd = false
                        interstitialAd?.destroy()
                        interstitialAd = null


                        if (callback != null){
                            try {
                                // Only a flow that is still waiting behind the loading dialog is
                                // redirected to a link. A failed background preload just clears
                                // the ad.
                                if (loadingDialog != null && loadingDialog!!.isShowing) {
                                    try {
                                        if(countDownTimer!=null){
                                            countDownTimer!!.cancel ()
                                            countDownTimer!!.reset()
                                        }

                                    } catch (e: Exception) {

                                    }
                                    dismissLoadingDialog()
                                    // Setting the counter to intP makes the next showAdThenOpen
                                    // call run the ad flow immediately instead of waiting another
                                    // full cycle.
                                    adCounter =MyAppIsland.appHelper.intP
                                    openChromeUrl(activity, callback)
                                }

                            }catch (_:java.lang.Exception){

                            }
                        }

                    }

                    // The caller's action resumes only after the user closes the ad.
                    override fun onInterstitialDismissed(ad: Ad) {
                        interstitialAd?.destroy()
                        InterstitialAdManager2.adShowing= false
                        interstitialAd = null

                        if (callback != null){
                            callback?.onResult("")
                            callback=null
                        }

                        // && binds tighter than ||, so the next preload runs when
                        // isConfigFlagSet() is true, or when isAdsAllowed() and loadFailed are
                        // both true.
                        if(MyAppIsland.appHelper.isConfigFlagSet() || MyAppIsland.appHelper.isAdsAllowed() && InterstitialAdManager2.loadFailed )
                        loadInterstitialAd(activity)
                    }

                    override fun onInterstitialDisplayed(ad: Ad) {
                        // The showing flag lives on InterstitialAdManager2, so it is shared across
                        // both managers.
                        InterstitialAdManager2.adShowing=true

                    }

                    override fun onLoggingImpression(ad: Ad) {

                    }


                })?.build()

            if (loadAdConfig != null && interstitialAd !=null) {
                interstitialAd!!.loadAd(loadAdConfig)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Any previous dialog is dismissed first, so two loading dialogs never stack.
     */
    private fun showLoadingDialog(activity: Activity) {

        // Create and setup the dialog
        dismissLoadingDialog()
        loadingDialog = Dialog(activity)
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog?.setContentView(R.layout.dialog_loading)
        loadingDialog?.setCancelable(false)


        val window = loadingDialog?.window
        // The window is full width and wraps its content, sits centered, and dims the screen
        // behind it at 0.82.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var params:WindowManager.LayoutParams?=null
        if (window != null) {
            params = window.attributes
        }
        if (params != null) {
            params.gravity = Gravity.CENTER
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        if (window != null) {
            window.attributes = params
        };
        try {
            // Showing a dialog on a finishing activity can throw, so the dialog is shown only
            // while the activity is alive, and any failure is swallowed.
            if (!activity.isFinishing) {
                loadingDialog?.show()

            }
        } catch (_: Exception) {
        }


    }


    private fun showLoadingAndAd(activity: Activity) {
        // cancel and reset any running timer
        try {
            if(countDownTimer!=null) {
                countDownTimer?.cancel ()
                countDownTimer?.reset()
            }
        } catch (_: Exception) {

        }

        // Being offline ends the flow only when there is no ad object. An already existing ad may
        // still be shown without a network.
        if (!DeviceHelper.isNetworkAvailable(activity) && interstitialAd == null) {
            // offline with no ad loaded: finish without showing anything
            if (callback != null) {
                callback?.onResult("")
                callback=null
            }
            // Resetting the counter to intP means the next click tries the ad flow again.
            adCounter = MyAppIsland.appHelper.intP
            return
        }

        if(MyAppIsland.appHelper.isFlagMatchedAllowed()) {
            openChromeUrl(activity,callback)
            return
        }

        // The load runs in the background while the countdown is polling for it.
        if (interstitialAd == null) loadInterstitialAd(activity)

        showLoadingDialog(activity)

        // 5 second timer; once 800 ms have passed, show the ad on the first tick it is loaded
        countDownTimer = object : AdCountdownTimer(5000, 1000, true) {

            override fun onTick(millisUntilFinished: Long) {

                // Ticks reporting more than 4200 ms remaining are ignored, so the dialog stays
                // visible for a moment before an ad can appear.
                if (millisUntilFinished > 4200) return
                // The timestamp is updated on every eligible tick, even when no ad is ready yet.
                AdDisplayHelper.lastShowTime = SystemClock.elapsedRealtime()
                if (interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated) {
                    try {
                        // The timer is stopped before showing, so later ticks do not call show
                        // again for the same ad.
                        if(countDownTimer!=null) {
                            countDownTimer?.cancel ()
                            countDownTimer?.reset()
                        }
                    } catch (_: Exception) {

                    }

                    dismissLoadingDialog()
                    InterstitialAdManager2.adShowing= true
                    interstitialAd?.show()
                }
            }

            // This is the last chance for this flow. If the ad is still not ready, the flow falls
            // back to a link.
            override fun onFinish() {
                AdDisplayHelper.lastShowTime = SystemClock.elapsedRealtime()
                dismissLoadingDialog()
                try {
                    // If finished and ad is loaded, show it; else open link
                    if (interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated) {
                        InterstitialAdManager2.adShowing=true
                        interstitialAd!!.show()
                    } else {
                        // Resetting the counter lets the next click retry the ad right away.
                        adCounter = MyAppIsland.appHelper.intP
                        openChromeUrl(activity,callback)
                    }
                } catch (e: Exception) {
                    // Any failure while showing also falls back to a link, so the callback still
                    // gets its result.
                    openChromeUrl(activity,callback)
                }
            }
        }
        countDownTimer!!.start()

    }


    /**
     * A null listener leaves an already pending callback in place. A non-null one replaces it.
     */
    fun openChromeUrl(activity: Activity,listener: ResultCallback?) {
        if (listener !=null )
            callback=listener

        if(AppSettings.isAnyFeatureEnabled(activity)) {
            if (callback != null) {
                callback?.onResult("")
                callback=null
            }
            return
        }
           try {
               dismissLoadingDialog()
                val listY = MyAppIsland.appHelper.listY

                // The callback fires in both branches, so the caller continues before the custom
                // tab opens, or continues without a tab when listY is empty.
                if(listY==null||listY.size<1) {
                    if (callback != null) {
                        callback?.onResult("")
                        callback=null
                    }
                    return
                }else{
                    if (callback != null) {
                        callback?.onResult("")
                        callback=null
                    }
                }


                var url=""
                // If urlIndex is out of range, for example because the list shrank, the first URL
                // is used instead.
                try {
                    url = listY.get(urlIndex)
                } catch (_: Exception) {
                    try {
                        url = listY.get(0)
                    } catch (_: Exception) {}
                }

                try {
                    // Rotates through the list. With three URLs and urlIndex 2, URL 2 is used and
                    // the index wraps from 3 back to 0.
                    urlIndex += 1
                    if (urlIndex >= listY.size) urlIndex = 0
                } catch (_: Exception) {
                    try {
                        urlIndex = 0
                    } catch (_: Exception) { return}
                }

                    try {
                        // open the URL in a Chrome Custom Tab
                        if (url.isNotEmpty()) {
                            try {
                                // The tab is pinned to the Chrome package, so nothing opens when
                                // Chrome is not installed.
                                if (!TextUtils.isEmpty(url) && isChromeInstalled(activity)) {
                                    val builder = CustomTabsIntent.Builder()
                                    builder.setToolbarColor(
                                        ContextCompat.getColor(activity, R.color.white)
                                    )
                                    val customTabs = builder.build()
                                    customTabs.intent.setPackage("com.android.chrome")
                                    customTabs.launchUrl(activity, Uri.parse(url))
                                    AppOpenAdManager.isShowing=true

                                }

                            } catch (exp: Exception) {
                                // A launch failure with this message marks Chrome as unavailable,
                                // so later calls skip the launch without trying again.
                                if (exp.message.toString().contains("No Activity found to handle Intent"))
                                chromeAvailable=false
                            }
                        }
                    } catch (_: Exception) {

                    }
            } catch (e: Exception) {
            }
    }

    companion object {
        /**
         * The instance is created lazily by getOrCreateInstance. Because the constructor is
         * public, other instances can exist, but they all share this companion state.
         */
        var instance: InterstitialAdManager3? = null
        var isLoadingAd: Boolean = false
        var interstitialAd: InterstitialAd? = null

        fun getOrCreateInstance(): InterstitialAdManager3 {
            if (instance == null) instance = InterstitialAdManager3()
            return instance!!
        }
        /**
         * Compared against intP in showAdThenOpen to space ads across clicks.
         */
        var adCounter = 0

        /**
         * Position in listY of the next URL to open. It is shared across instances, so the
         * rotation continues between flows.
         */
        private var urlIndex = 0

        /**
         * null means not checked yet, and true or false is the cached result.
         */
        var chromeAvailable: Boolean? = null

        fun isChromeInstalled(context: Context): Boolean {
            if (chromeAvailable != null) return chromeAvailable!!
            return try {
                // Any successful lookup counts as installed, and every outcome is cached for the
                // life of the process.
                context.packageManager.getPackageInfo("com.android.chrome", 1)
                chromeAvailable = true
                true
            } catch (nf: PackageManager.NameNotFoundException) {
                chromeAvailable = false
                false
            } catch (e: Exception) {
                chromeAvailable = false
                false
            }
        }
    }

}
