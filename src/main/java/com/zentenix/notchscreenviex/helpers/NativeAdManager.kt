/*
 * Fills ad containers in two ways: showBigNativeAd renders a Facebook Audience Network native ad,
 * and showMediumNativeAd shows an in-house promo that rotates local images and opens URLs from
 * MyAppIsland.getAppsList(). State in this object lasts across calls. nativeAd holds one preloaded
 * ad, which loadNativeAd requests and NativeAdLoadListener2 fills. adLoading blocks overlapping
 * loads, adLoadCount paces preloads, and the index fields rotate banners, GIFs and URLs.
 * showBigNativeAd uses the preloaded ad first, or else loads one live behind a shimmer
 * placeholder. It falls back to a banner or the promo when no ad unit id is set or the load fails.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.nativead.NativeAdBanner
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes
import com.intuit.sdp.R.dimen

import io.supercharge.shimmerlayout.ShimmerLayout
import androidx.core.view.ViewCompat

object NativeAdManager {

    /**
     * The one preloaded ad. loadNativeAd requests only while this is null, and showBigNativeAd
     * clears it after rendering so the next preload can start.
     */
    var nativeAd: NativeAd? = null
    /**
     * True from when loadNativeAd starts a request until NativeAdLoadListener2 reports loaded or
     * error, or the request throws; while it is true, further loadNativeAd calls return at once.
     */
    var adLoading = false

    /**
     * Counts showBigNativeAd calls that had no preloaded ad. At three it resets and calls
     * loadNativeAd, and showing a preloaded ad resets it to zero.
     */
    var adLoadCount = 0
    /**
     * Index of the next promo image. It advances after each promo and wraps, so with 11 images it
     * runs 0 to 10 and then back to 0.
     */
    var bannerImageIndex = 0
    /**
     * Advances with bannerImageIndex but wraps on its own, so with 3 entries it cycles 0, 1, 2, 0
     * while the banners cycle over 11.
     */
    var gifIndex = 0

    var listIndex = 0

    val gifResources = intArrayOf(
        R.drawable.circle_native_logo,
        R.drawable.yello_logo_circlular,
        R.drawable.result_round
    )

    /**
     * The URL that the promo's click targets open. It is kept between calls, so if the apps list
     * is null or empty the previous value is reused.
     */
    var currentUrl = ""


    val bannerImages = intArrayOf(
        R.drawable.crzop_native_team,
        R.drawable.crzop_match_banner,
        R.drawable.crzop_commentary,
        R.drawable.lite_quiz,
        R.drawable.crzop_ballbyball,
        R.drawable.gzop_native_play,
        R.drawable.u_view_game,
        R.drawable.crzop_latest_banner,
        R.drawable.crzop_banner_update,
        R.drawable.gzop_native_download,
        R.drawable.que_queue_native_cric
    )

    /**
     * Hides mHelper when AppSettings reports a feature enabled. Otherwise, when online, it
     * inflates the promo at a fixed height, colours its text for the theme, and wires three click
     * targets to showNextBanner.
     */
    fun showMediumNativeAd(activity: Activity, mHelper: RelativeLayout?, layoutContent: FrameLayout?, isDarkTheme:Boolean?) {
        try {
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                mHelper?.setVisibility(View.GONE)
                return
            }
            if (NetworkUtils.isNetworkConnected(activity)) {
                // Theme precedence: the isDarkTheme argument wins, then MyAppIsland.darkThemeFlag,
                // then SharedPrefer. For example, flag true and argument false gives light text
                // colours.
                var finalDarkTheme = MyAppIsland.darkThemeFlag
                if (finalDarkTheme == null) {
                    finalDarkTheme = SharedPrefer.isCurrentThemeDark(activity)
                }
                if (isDarkTheme != null) {
                    finalDarkTheme = isDarkTheme
                }

                layoutContent?.removeAllViews()
                layoutContent?.setVisibility(View.VISIBLE)
                mHelper?.setVisibility(View.VISIBLE)

                // The fallback is 275 dp in pixels, e.g. 550 px at density 2.0; the _195sdp
                // dimension replaces it whenever that resource resolves.
                var adHeight = (275 * activity.getResources().getDisplayMetrics().density).toInt()
                try {
                    adHeight = activity.getResources().getDimensionPixelSize(dimen._195sdp)
                } catch (ignored: Exception) {
                }

                val inflater = activity.layoutInflater
                val callAdView = inflater.inflate(R.layout.mediumnative_qureka, null, true)

                val adTitle = callAdView.findViewById<View>(R.id.titleTextAd) as TextView
                val adBody = callAdView.findViewById<View>(R.id.descriptionTextAd) as TextView


                adTitle.setTextColor(ContextCompat.getColor(activity, if (!finalDarkTheme) R.color.black else R.color.white))
                adBody.setTextColor(ContextCompat.getColor(activity, if (!finalDarkTheme) R.color.black_50 else R.color.white_50))

                // The child and the container get the same fixed height, so the promo does not
                // follow the host layout's own height.
                val parentParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    adHeight
                )

                val containerParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    adHeight
                )

                layoutContent?.addView(callAdView, parentParams)
                layoutContent?.setLayoutParams(containerParams)


                val appList = MyAppIsland.getAppsList()

                try {
                    if (appList != null && appList.size >= 1) {
                        try {
                            // Resets to the first entry if the list has shrunk below the stored
                            // index, e.g. index 4 with a 3-item list becomes 0.
                            if (listIndex >= appList.size) listIndex = 0
                            currentUrl = appList[listIndex]
                        } catch (e: Exception) {

                            currentUrl = appList[0]
                        }
                    }
                } catch (e: Exception) {
                }


                // Without a URL a click would have nothing to open, so the promo is hidden
                // instead.
                if (!TextUtils.isEmpty(currentUrl)) {

                    val imageView = callAdView.findViewById<ImageView>(R.id.imgsmallbanner)!!
                    val roungGif = callAdView.findViewById<ImageView>(R.id.imgRoundGif)!!
                    val imgBg = callAdView.findViewById<LinearLayout>(R.id.linButtonBg)!!
                    val imgPlayNow = callAdView.findViewById<Button>(R.id.btnToPlaynow)!!


                    try {
                        imageView.setImageResource(bannerImages[bannerImageIndex])
                    } catch (e: Exception) {
                        imageView.setImageResource(bannerImages[0])
                    }

                    try {
                        Glide.with(activity)
                            .load(gifResources[gifIndex])
                            .into(roungGif)
                    } catch (e: Exception) {
                        Glide.with(activity)
                            .load(gifResources[0])
                            .into(roungGif)
                    }

                    // Rotate banner and gif images for the next call
                    bannerImageIndex++
                    gifIndex++

                    try {
                        if (bannerImageIndex >= bannerImages.size) {
                            bannerImageIndex = 0
                        }
                    } catch (ignored: Exception) {
                        bannerImageIndex = 0
                    }

                    try {
                        if (gifIndex >= gifResources.size) {
                            gifIndex = 0
                        }
                    } catch (ignored: Exception) {
                        gifIndex = 0
                    }

                    // All three click targets do the same thing: open currentUrl and move to the
                    // next URL.
                    imgBg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            showNextBanner(
                                activity,
                                appList
                            )
                        }
                    })


                    imageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            showNextBanner(
                                activity,
                                appList
                            )
                        }
                    })
                    imgPlayNow.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            showNextBanner(
                                activity,
                                appList
                            )
                        }
                    })

                } else {
                    layoutContent?.setVisibility(View.INVISIBLE)
                    mHelper?.setVisibility(View.GONE)
                }

            } else {
                layoutContent?.setVisibility(View.INVISIBLE)
                mHelper?.setVisibility(View.GONE)
            }
        } catch (e: Exception) {

        }

    }



    /**
     * Fills layoutContent with a native ad. The fallback goes to NativeAdBanner only when ads are
     * enabled and both banner containers are given; otherwise it goes to showMediumNativeAd in the
     * same containers. supportDarkTheme only controls the shimmer tint and is passed on to the
     * banner.
     */
    fun showBigNativeAd(
        activity: Activity,
        mHelper: RelativeLayout?,
        layoutContent: FrameLayout?,
        mHelperBanner: RelativeLayout? = null,
        layoutContentBanner: FrameLayout? = null,
        supportDarkTheme: Boolean,
        isDarkTheme: Boolean? = null
    ) {
        try {
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                mHelper?.setVisibility(View.GONE)
                return
            }

            var fFinalDarkTheme = MyAppIsland.darkThemeFlag
            if (fFinalDarkTheme == null) {
                fFinalDarkTheme = SharedPrefer.isCurrentThemeDark(activity)
            }

            var finalDarkTheme: Boolean = fFinalDarkTheme
            if (isDarkTheme != null) {
                finalDarkTheme = isDarkTheme
            }

            mHelper?.setVisibility(View.VISIBLE)

            // Show the preloaded ad if there is one
            if (nativeAd != null) {
                // Using a preloaded ad restarts the preload countdown and returns before the
                // increment at the end.
                adLoadCount = 0
                layoutContent?.setVisibility(View.VISIBLE)
                mHelper?.setVisibility(View.VISIBLE)

                layoutContent?.removeAllViews()

                val adChoiceView = NativeAdViewAttributes(activity)
                val adView: View = NativeAdView.render(activity, nativeAd!!, adChoiceView)

                layoutContent?.addView(
                    adView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )

                // Cleared before loadNativeAd because loadNativeAd returns early while nativeAd is
                // non-null; this order lets it fetch a replacement for the next call.
                nativeAd = null
                loadNativeAd(activity)
                return
            }

            // Without a preloaded ad, a live load needs app data and a network; otherwise the
            // helper is hidden.
            if (MyAppIsland.isAppDataMissing) {
                mHelper?.setVisibility(View.GONE)
                return
            }

            if (!NetworkUtils.isNetworkConnected(activity)) {
                mHelper?.setVisibility(View.GONE)
                return
            }

            val nativeId = MyAppIsland.appInstance?.appDetails?.fbnative

            if (nativeId != null && !TextUtils.isEmpty(nativeId)) {

                // A themed shimmer placeholder fills the container while the live ad loads.
                // Passing layoutContent with false only supplies layout params, and the view is
                // added below.
                val shimmerItem = LayoutInflater.from(activity).inflate(
                    if (!finalDarkTheme)
                        R.layout.item_loader_bignativebox_light
                    else
                        R.layout.item_loader_bignativebox_dark,
                    layoutContent, false
                )

                val shimmerView = shimmerItem.findViewById<ShimmerLayout>(R.id.shimmer_view_container)!!


                // The tint applies only when both supportDarkTheme and dark theme hold; the dark
                // layout is chosen by finalDarkTheme alone.
                if (supportDarkTheme && finalDarkTheme) {
                    ViewCompat.setBackgroundTintList(
                        shimmerView,
                        ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.card_bg_dark))
                    )
                }


                shimmerView.startShimmerAnimation()


                layoutContent?.addView(shimmerItem)



                mHelper?.setVisibility(View.VISIBLE)
                layoutContent?.setVisibility(View.VISIBLE)

                val adFB = NativeAd(activity, nativeId)
                val adConfig = adFB.buildLoadAdConfig()
                adConfig.withAdListener(object : NativeAdListener {

                    override fun onLoggingImpression(ad: Ad) {
                    }

                    override fun onMediaDownloaded(ad: Ad) {
                    }

                    override fun onError(ad: Ad?, adError: AdError) {

                        shimmerView.stopShimmerAnimation()
                        shimmerView.visibility = View.GONE
                        shimmerItem.visibility = View.GONE

                        // The banner route needs ads enabled and both banner containers; mHelper
                        // is hidden because the banner shows in its own container.
                        if (MyAppIsland.getAdsEnabledFlag() && mHelperBanner != null && layoutContentBanner != null) {
                            mHelper?.setVisibility(View.GONE)

                            NativeAdBanner.showBanner(
                                activity,
                                mHelperBanner,
                                layoutContentBanner,
                                true,
                                false,
                                supportDarkTheme,
                                finalDarkTheme
                            )

                        } else {
                            showMediumNativeAd(
                                activity, mHelper,
                                layoutContent,
                                finalDarkTheme
                            )
                        }
                    }

                    override fun onAdLoaded(ad: Ad) {


                        shimmerView.stopShimmerAnimation()
                        shimmerView.visibility = View.GONE
                        shimmerItem.visibility = View.GONE

                        // Renders only if the callback is for this request's ad and that ad is
                        // still loaded and not invalidated; otherwise the placeholder stays hidden
                        // and nothing replaces it.
                        if (adFB === ad) {
                            mHelper?.setVisibility(View.VISIBLE)
                            layoutContent?.setVisibility(View.VISIBLE)

                            val adLoaded = adFB.isAdLoaded() && !adFB.isAdInvalidated()

                            if (adLoaded == true) {
                                layoutContent?.removeAllViews()

                                val adChoiceView = NativeAdViewAttributes(activity)

                                val adView: View = NativeAdView.render(
                                    activity,
                                    adFB, adChoiceView
                                )

                                layoutContent?.addView(
                                    adView,
                                    ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                )

                            }
                        }
                    }

                    override fun onAdClicked(ad: Ad) {
                    }
                })
                // The load is asynchronous. This method goes on at once, and the callbacks above
                // run later with the captured activity and containers.
                adFB.loadAd(adConfig.build())

            } else {

                if (MyAppIsland.getAdsEnabledFlag() && mHelperBanner != null && layoutContentBanner != null) {

                    mHelper?.setVisibility(View.GONE)

                    NativeAdBanner.showBanner(
                        activity,
                        mHelperBanner,
                        layoutContentBanner,
                        true,
                        false,
                        supportDarkTheme,
                        finalDarkTheme
                    )

                } else {
                    showMediumNativeAd(
                        activity, mHelper,
                        layoutContent,
                        finalDarkTheme
                    )
                }
            }

            // Reached after a live load starts or a fallback is shown. For example, the third such
            // call resets the count and preloads, so a later call can use the preloaded ad once it
            // arrives.
            adLoadCount++


            // Preload a new native ad every third request
            if (adLoadCount >= 3) {
                adLoadCount = 0
                loadNativeAd(activity)
            }

        } catch (e: Exception) {

        }

    }

    /**
     * Opens the URL currently shown, then advances listIndex and currentUrl so the next render and
     * click use the following entry. For example, with [A, B, C] and listIndex 2, a click opens C
     * and moves on to A.
     */
    fun showNextBanner(activity: Activity,
                       appList: ArrayList<String>?) {

        MyAppIsland.openUrl(activity, currentUrl)

        try {
            if (appList != null && appList.size >= 1) {



                try {
                    listIndex++

                    if (listIndex >= appList.size) listIndex = 0
                } catch (e: Exception) {
                    listIndex = 0
                }

                try {
                    currentUrl = appList.get(listIndex)
                } catch (e: Exception) {
                    currentUrl = appList[0]
                }

            }
        } catch (e: Exception) {
        }

    }

    /**
     * Preloads one native ad into nativeAd. It returns without loading when a feature is enabled,
     * when offline, when isCountryAllowed is true, when app data is missing, when a load is in
     * progress, or when an ad is already held.
     */
    fun loadNativeAd(mContext: Context) {
        try {
            if (AppSettings.isAnyFeatureEnabled(mContext)) {
                return
            }
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                return
            }
            if (MyAppIsland.isCountryAllowed(mContext)) {
                return
            }
            if (MyAppIsland.isAppDataMissing) {
                return
            }
            if (adLoading) {
                return
            }
            if (nativeAd != null) {
                return
            }
            val facebookNative = MyAppIsland.appInstance?.appDetails?.fbnative
            if (facebookNative != null && !TextUtils.isEmpty(facebookNative)) {
                // Set before loadAd so any call made before NativeAdLoadListener2 reports back is
                // rejected by the adLoading check.
                adLoading = true

                val mAds = NativeAd(mContext, facebookNative)

                val mListener = NativeAdLoadListener2(mAds)

                mAds.loadAd(
                    mAds.buildLoadAdConfig().withAdListener(mListener).build()
                )


            } else {
                adLoading = false
            }
        } catch (e: java.lang.Exception) {
            // A thrown exception clears the flag so a later call can retry.
            adLoading = false
        }
    }
}
