/*
 * Loads Google Mobile Ads native ads, keeps at most one ready ad per slot (medium and call-end),
 * and renders ads into frames supplied by the caller. The show methods first use a cached ad if
 * there is one. Otherwise they inflate a layout, lay a shimmer placeholder over it and send a live
 * AdLoader request, whose callbacks either fill the view or pass control to another network's
 * helper. After a live request they advance shared counters, so a fresh preload runs on the first
 * call and after that only every few calls. All state sits in process-wide fields of the
 * singleton, and the public methods swallow exceptions raised while they run.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.nativead.NativeAdBanner
import app.nativead.NativeBannerHelper
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import androidx.core.content.ContextCompat
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.view.ViewCompat

/**
 * Fields live for the whole process, so a cached ad loaded on one screen can be shown on another.
 */
object NativeAdHelper {
    /**
     * Filled by loadMediumAd and taken (set to null) by showMediumAd or showUnifiedBannerAd; while
     * it is non-null, loadMediumAd returns without requesting.
     */
    var mediumNativeAd: NativeAd? = null
    /**
     * Filled by preloadCallEndAd and taken only by showMediumAd with showCallEnd true.
     */
    var callEndNativeAd: NativeAd? = null
    /**
     * Counts showMediumAd and showUnifiedBannerAd calls that made a live request. The two methods
     * share it, with thresholds of 3 and 6, so calls to either one move it toward both thresholds.
     */
    private var loadCounter: Int = 0
    /**
     * Call-end counterpart of loadCounter, with a threshold of 2 in showMediumAd.
     */
    private var endCallCounter: Int = 0
    /**
     * Shared by the call-end, medium and unified paths. Whichever path runs first makes the one
     * InterstitialAdManager.getInstance call and the immediate preload. Every later preload waits
     * for the counters.
     */
    var isFirstLoad = true

    /**
     * Returns without work on a null context, when any gate check matches, or when an ad is
     * already cached. Only a finished load sets callEndNativeAd, so a second call made while a
     * request is still pending sends another request, and the ad that arrives last is the one
     * kept.
     */
    fun preloadCallEndAd(context: Context?) {
        try {
            if (context == null ||
                AppSettings.isAnyFeatureEnabled(context) ||
                !NetworkUtils.isNetworkConnected(context) ||
                MyAppIsland.isCountryAllowed(context) ||
                MyAppIsland.isAppDataMissing() ||
                MyAppIsland.appInstance == null ||
                callEndNativeAd != null
            ) return

            val adId = SplashActivity.getCallEndNativeAdId()
            // Null, empty or whitespace-only IDs stop the preload here.
            if (adId.isNullOrBlank()) return

            // The builder is made on the IO dispatcher in a scope tied to no lifecycle. The
            // request therefore carries on after the calling screen closes, holding the passed
            // context.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val adLoader = AdLoader.Builder(context, adId)
                        .forNativeAd { ad ->
                            callEndNativeAd = ad
                            // Resetting the counter here makes the periodic preload in
                            // showMediumAd count from zero again once a fresh ad is ready.
                            endCallCounter = 0
                        }
                        .withAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                // The fallback to NativeAdManager.loadNativeAd runs only when
                                // isFbAdNetwork reports true, and it is dispatched to Main. On
                                // other networks a failure leaves callEndNativeAd null, so the
                                // next eligible call tries again.
                                if (MyAppIsland.isFbAdNetwork() && MyAppIsland.isFbAdNetwork()) {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        NativeAdManager.loadNativeAd(context)
                                    }
                                }
                            }
                        })
                        .build()
                    // AdLoader requests must be issued on the main thread
                    withContext(Dispatchers.Main) {
                        adLoader.loadAd(AdRequest.Builder().build())
                    }
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Same gates as preloadCallEndAd, minus the null-context and appInstance checks. It calls
     * loadAd directly on the calling thread. The show methods that call it touch views, so they
     * run on the main thread.
     */
    fun loadMediumAd(activity: Activity) {
        try {
            if (AppSettings.isAnyFeatureEnabled(activity) ||
                !NetworkUtils.isNetworkConnected(activity) ||
                MyAppIsland.isCountryAllowed(activity) ||
                MyAppIsland.isAppDataMissing() ||
                mediumNativeAd != null
            ) return

            val adId = SplashActivity.getNativeAdId()
            // An ID of only spaces passes this check, although preloadCallEndAd rejects it.
            if (adId == null || TextUtils.isEmpty(adId)) return

            val adLoaderBuilder = AdLoader.Builder(activity, adId)
                .forNativeAd { ad ->
                    mediumNativeAd = null
                    mediumNativeAd = ad
                    // A fresh ad restarts the periodic preload count used by both show methods.
                    loadCounter = 0
                }

            val adLoader = adLoaderBuilder
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // A failure on the Fb network asks NativeAdManager for a native ad. The
                        // Yandex branch does nothing. In every case NativeAdBanner.preload runs
                        // afterwards.
                        when {
                            MyAppIsland.isFbAdNetwork() -> NativeAdManager.loadNativeAd(activity)
                            MyAppIsland.isYandexNetwork() -> {}
                        }
                        NativeAdBanner.preload(activity)
                    }
                })
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        } catch (_: Exception) {
        }
    }

    /**
     * Binds the asset views by their layout IDs and fills each one that is present. Missing body
     * and call-to-action become INVISIBLE, which keeps their space, while a missing icon becomes
     * GONE, which collapses it. The casts expect ad_headline and ad_body to be TextViews,
     * ad_call_to_action a Button and ad_app_icon an ImageView; any other view type throws, and the
     * caller's catch absorbs it only when the call is synchronous.
     */
    fun populateAdView(
        activity: Activity,
        nativeAd: NativeAd?,
        adView: NativeAdView,
        darkTheme: Boolean
    ) {
        // findViewById gives null when the layout lacks an ID, and the null checks below then skip
        // that asset.
        adView.setMediaView(adView.findViewById<MediaView>(R.id.ad_media))
        adView.setHeadlineView(adView.findViewById<View>(R.id.ad_headline))
        adView.setBodyView(adView.findViewById<View>(R.id.ad_body))
        adView.setCallToActionView(adView.findViewById<View>(R.id.ad_call_to_action))
        adView.setIconView(adView.findViewById<View>(R.id.ad_app_icon))
        // There is no else branch, so a missing headline leaves whatever text the layout already
        // holds.
        if (adView.getHeadlineView() != null && nativeAd != null && nativeAd.getHeadline() != null) {
            (adView.getHeadlineView() as TextView).setText(nativeAd.getHeadline())
            (adView.getHeadlineView() as TextView).setTextColor(
                ContextCompat.getColor(
                    activity, if (!darkTheme) R.color.black else R.color.white
                )
            )
        }
        if (adView.getMediaView() != null && nativeAd != null && nativeAd.getMediaContent() != null) {
            adView.getMediaView()?.setMediaContent(nativeAd.getMediaContent())
        }
        // A null nativeAd also makes nativeAd?.getBody() null, so with no ad the body is hidden.
        // The call-to-action and icon branches below behave the same way.
        if (nativeAd?.getBody() == null) {
            if (adView.getBodyView() != null) {
                adView.getBodyView()?.setVisibility(View.INVISIBLE)
            }
        } else {
            if (adView.getBodyView() != null) {
                adView.getBodyView()?.setVisibility(View.VISIBLE)
                (adView.getBodyView() as TextView).setText(nativeAd.getBody())
                (adView.getBodyView() as TextView).setTextColor(
                    ContextCompat.getColor(
                        activity, if (!darkTheme) R.color.black_50 else R.color.white_50
                    )
                )
            }
        }
        if (nativeAd?.getCallToAction() == null) {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView()?.setVisibility(View.INVISIBLE)
            }
        } else {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView()?.setVisibility(View.VISIBLE)
                (adView.getCallToActionView() as Button).setText(nativeAd.getCallToAction())
            }
        }
        // GONE rather than INVISIBLE, so icon-less ads close the gap beside the headline.
        if (nativeAd?.getIcon() == null) {
            if (adView.getIconView() != null) {
                adView.getIconView()?.setVisibility(View.GONE)
            }
        } else {
            if ((adView.getIconView() as ImageView?) != null) {
                (adView.getIconView() as ImageView).setImageDrawable(nativeAd.getIcon()?.getDrawable())
                adView.getIconView()?.setVisibility(View.VISIBLE)
            }
        }
        // The ad is attached only after every asset view has been set and filled.
        if (nativeAd != null) {
            adView.setNativeAd(nativeAd)
        }
    }

    /**
     * Same binding as populateAdView without the ad_media view, for layouts that have no media
     * slot. The visibility rules for body, call-to-action and icon are the same.
     */
    fun populateAdViewNoMedia(
        activity: Activity,
        nativeAd: NativeAd?,
        adView: NativeAdView,
        darkTheme: Boolean
    ) {
        adView.setIconView(adView.findViewById<View>(R.id.ad_app_icon))
        adView.setHeadlineView(adView.findViewById<View>(R.id.ad_headline))
        adView.setBodyView(adView.findViewById<View>(R.id.ad_body))
        adView.setCallToActionView(adView.findViewById<View>(R.id.ad_call_to_action))

        if (adView.getHeadlineView() != null && nativeAd != null && nativeAd.getHeadline() != null) {
            (adView.getHeadlineView() as TextView).setText(nativeAd.getHeadline())
            (adView.getHeadlineView() as TextView).setTextColor(
                ContextCompat.getColor(
                    activity, if (!darkTheme) R.color.black else R.color.white
                )
            )
        }
        if (nativeAd?.getBody() == null) {
            if (adView.getBodyView() != null) {
                adView.getBodyView()?.setVisibility(View.INVISIBLE)
            }
        } else {
            if (adView.getBodyView() != null) {
                adView.getBodyView()?.setVisibility(View.VISIBLE)
                (adView.getBodyView() as TextView).setText(nativeAd.getBody())
                (adView.getBodyView() as TextView).setTextColor(
                    ContextCompat.getColor(
                        activity, if (!darkTheme) R.color.black_50 else R.color.white_50
                    )
                )
            }
        }
        if (nativeAd?.getCallToAction() == null) {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView()?.setVisibility(View.INVISIBLE)
            }
        } else {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView()?.setVisibility(View.VISIBLE)
                (adView.getCallToActionView() as Button).setText(nativeAd.getCallToAction())
            }
        }
        if (nativeAd?.getIcon() == null) {
            if (adView.getIconView() != null) {
                adView.getIconView()?.setVisibility(View.GONE)
            }
        } else {
            if ((adView.getIconView() as ImageView?) != null) {
                (adView.getIconView() as ImageView).setImageDrawable(nativeAd?.getIcon()?.getDrawable())
                adView.getIconView()?.setVisibility(View.VISIBLE)
            }
        }
        if (nativeAd != null) {
            adView.setNativeAd(nativeAd)
        }
    }

    /**
     * Order of work: feature gate, cached call-end ad, cached medium ad, live-request gates,
     * layout inflation, then either a fallback when there is no ID or a shimmer plus a live
     * request, and finally the periodic preload. The layout flags are checked in the order uxCam,
     * topContent, topButton. darkThemeParam overrides the resolved theme.
     */
    fun showMediumAd(
        activity: Activity,
        frameMedium: FrameLayout,
        parentNativeLay: RelativeLayout,
        relativeBig: RelativeLayout?,
        frameBig: FrameLayout?,
        parentBigYandNative: RelativeLayout,
        frameBigYandNative: FrameLayout,
        showCallEnd: Boolean = false,
        uxCam: Boolean = false,
        topContent: Boolean = false,
        topButton: Boolean = false,
        darkThemeParam: Boolean? = null
    ) {
        try {
            // Hiding the whole container here means no ad, loader or fallback is shown while the
            // setting holds.
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                parentNativeLay.visibility = View.GONE
                return
            }

            val darkTheme = MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(activity)
            // Resolution order: darkThemeParam, then MyAppIsland.darkThemeFlag, then SharedPrefer.
            // For example, darkThemeParam false with darkThemeFlag true gives the light colours.
            val isDarkTheme = darkThemeParam ?: darkTheme

            // INVISIBLE keeps the container's space while the content is decided; each branch
            // below sets it to VISIBLE or GONE.
            parentNativeLay.visibility = View.INVISIBLE
            frameMedium.visibility = View.VISIBLE

            // A cached call-end ad always uses native_call_end and ignores uxCam, topContent and
            // topButton. With showCallEnd true and no call-end ad cached, a cached medium ad is
            // not used; the method goes on to a live request.
            if (showCallEnd && callEndNativeAd != null) {
                endCallCounter = 0
                val adView = activity.layoutInflater.inflate(R.layout.native_call_end, null) as NativeAdView
                frameMedium.removeAllViews()
                frameMedium.addView(adView)
                parentNativeLay.visibility = View.VISIBLE
                populateAdView(activity, callEndNativeAd, adView, isDarkTheme)
                // Clearing the cache before preloading matters, because preloadCallEndAd returns
                // at once while callEndNativeAd is non-null.
                callEndNativeAd = null
                preloadCallEndAd(activity)
                return
            }

            if (!showCallEnd && mediumNativeAd != null) {
                loadCounter = 0
                // Layout priority: with both uxCam and topButton true, big_native_exit_custom is
                // chosen.
                var adView = activity.layoutInflater.inflate(R.layout.native_medium_common, null) as NativeAdView
                if (uxCam) {
                    adView = activity.layoutInflater.inflate(R.layout.big_native_exit_custom, null) as NativeAdView
                } else if (topContent) {
                    adView = activity.layoutInflater.inflate(R.layout.native_medium_content_at_top, null) as NativeAdView
                } else if (topButton) {
                    adView = activity.layoutInflater.inflate(R.layout.native_medium_button_at_top, null) as NativeAdView
                }
                frameMedium.removeAllViews()
                frameMedium.addView(adView)
                parentNativeLay.visibility = View.VISIBLE
                populateAdView(activity, mediumNativeAd, adView, isDarkTheme)
                // Same ordering reason as the call-end branch: loadMediumAd skips while
                // mediumNativeAd is set.
                mediumNativeAd = null
                loadMediumAd(activity)
                return
            }

            when {
                // These gates apply only to live requests, so a cached ad is still shown offline.
                MyAppIsland.isAppDataMissing() -> { parentNativeLay.visibility = View.GONE; return }
                !NetworkUtils.isNetworkConnected(activity) -> { parentNativeLay.visibility = View.GONE; return }
                MyAppIsland.isCountryAllowed(activity) -> { parentNativeLay.visibility = View.GONE; return }
            }

            // Returning here leaves parentNativeLay INVISIBLE and skips the periodic preload
            // below.
            if (activity.isFinishing || activity.isDestroyed) return

            // Same priority as the cached medium branch, with showCallEnd checked first.
            var adView = activity.layoutInflater.inflate(R.layout.native_medium_common, null) as NativeAdView
            if (showCallEnd) {
                adView = activity.layoutInflater.inflate(R.layout.native_call_end, null) as NativeAdView
            } else if (uxCam) {
                adView = activity.layoutInflater.inflate(R.layout.big_native_exit_custom, null) as NativeAdView
            } else if (topContent) {
                adView = activity.layoutInflater.inflate(R.layout.native_medium_content_at_top, null) as NativeAdView
            } else if (topButton) {
                adView = activity.layoutInflater.inflate(R.layout.native_medium_button_at_top, null) as NativeAdView
            }

            frameMedium.removeAllViews()
            frameMedium.addView(adView)
            parentNativeLay.visibility = View.VISIBLE

            val adId = if (showCallEnd) SplashActivity.getCallEndNativeAdId() else SplashActivity.getNativeAdId()
            // With no ID, Fb and Yandex hide this container and show their ad in the other
            // containers. Other networks reuse this same container through
            // NativeAdManager.showMediumNativeAd.
            if (adId == null || TextUtils.isEmpty(adId)) {
                if (MyAppIsland.isFbAdNetwork()) {
                    parentNativeLay.visibility = View.GONE
                    NativeAdManager.showBigNativeAd(activity, relativeBig, frameBig, supportDarkTheme = showCallEnd, isDarkTheme = isDarkTheme)
                } else if (MyAppIsland.isYandexNetwork()) {
                    parentNativeLay.visibility = View.GONE
                    NativeAdBanner.showBanner(activity, parentBigYandNative, frameBigYandNative, true, tintShimmer = showCallEnd, overrideDarkTheme = isDarkTheme)
                } else {
                    NativeAdManager.showMediumNativeAd(activity, parentNativeLay, frameMedium, isDarkTheme)
                }
            } else {
                // uxCam and call-end requests fall through to the default box loader, in the
                // theme's variant.
                val layoutResId = if (!isDarkTheme)
                    when { topContent -> R.layout.item_loader_bignativebox_content_top_light; topButton -> R.layout.item_loader_bignativebox_button_top_light; else -> R.layout.item_loader_bignativebox_light }
                else
                    when { topContent -> R.layout.item_loader_bignativebox_content_top_dark; topButton -> R.layout.item_loader_bignativebox_button_top_dark; else -> R.layout.item_loader_bignativebox_dark }

                val loaderView = LayoutInflater.from(activity).inflate(layoutResId, frameMedium, false)
                // The !! throws if the loader layout lacks shimmer_view_container; the outer catch
                // absorbs that, because it happens synchronously.
                val shimmer = loaderView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)!!
                if (showCallEnd && isDarkTheme) {
                    ViewCompat.setBackgroundTintList(shimmer, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.card_bg_dark)))
                }
                shimmer.startShimmerAnimation()
                // The loader is added over adView in the same frame, and each result callback
                // hides it.
                frameMedium.addView(loaderView)

                val adLoader = AdLoader.Builder(activity, adId)
                    .forNativeAd { ad ->
                        if (activity.isDestroyed || adView.parent == null) {
                            ad.destroy()
                            return@forNativeAd
                        }
                        parentNativeLay.visibility = View.VISIBLE
                        shimmer.stopShimmerAnimation()
                        shimmer.visibility = View.GONE
                        loaderView?.visibility = View.GONE
                        populateAdView(activity, ad, adView, isDarkTheme)
                        // Each live ad is destroyed once its view leaves the window. The listener
                        // removes itself first, so this runs only once.
                        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}
                            override fun onViewDetachedFromWindow(v: View) {
                                v.removeOnAttachStateChangeListener(this)
                                ad.destroy()
                            }
                        })
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            AppOpenManager.setShowing(true)
                        }

                        // Same fallbacks as the missing-ID case, but the Fb call here also passes
                        // the Yandex containers. Callbacks run after this method returns, outside
                        // its try, so exceptions thrown here are not caught by it.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            shimmer.stopShimmerAnimation()
                            shimmer.visibility = View.GONE
                            loaderView?.visibility = View.GONE
                            when {
                                MyAppIsland.isFbAdNetwork() -> {
                                    parentNativeLay.visibility = View.GONE
                                    NativeAdManager.showBigNativeAd(activity, relativeBig, frameBig, parentBigYandNative, frameBigYandNative, showCallEnd, isDarkTheme)
                                }
                                MyAppIsland.isYandexNetwork() -> {
                                    parentNativeLay.visibility = View.GONE
                                    NativeAdBanner.showBanner(activity, parentBigYandNative, frameBigYandNative, true, tintShimmer = showCallEnd, overrideDarkTheme = isDarkTheme)
                                }
                                else -> NativeAdManager.showMediumNativeAd(activity, parentNativeLay, frameMedium, isDarkTheme)
                            }
                        }
                    })
                    .build()
                adLoader.loadAd(AdRequest.Builder().build())
            }

            // Preload the next cached ad on the first request, then only every few requests
            if (showCallEnd) {
                // Reached after a live request or a missing-ID fallback. Example: with isFirstLoad
                // false and endCallCounter 0, the first call raises the counter to 1, the second
                // to 2, which meets the threshold, resets it and preloads. So a preload runs on
                // every second call.
                if (callEndNativeAd == null) {
                    if (isFirstLoad) {
                        InterstitialAdManager.getInstance()
                        isFirstLoad = false
                        preloadCallEndAd(activity)
                    } else if (++endCallCounter >= 2) {
                        endCallCounter = 0
                        if (callEndNativeAd == null) preloadCallEndAd(activity)
                    }
                }
            } else {
                if (mediumNativeAd == null) {
                    if (isFirstLoad) {
                        InterstitialAdManager.getInstance()
                        isFirstLoad = false
                        loadMediumAd(activity)
                    } else if (++loadCounter >= 3) {
                        loadCounter = 0
                        if (mediumNativeAd == null) loadMediumAd(activity)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Compact slot fed from the same mediumNativeAd cache as showMediumAd. Media is shown only
     * when withMedia is true and isPremiumFlagSet reports true. The with-media layout goes through
     * populateAdView; native_banner_vs goes through populateAdViewNoMedia.
     */
    fun showUnifiedBannerAd(
        activity: Activity,
        frameUnified: FrameLayout,
        relativeUnified: RelativeLayout,
        withMedia: Boolean = true,
        darkThemeParam: Boolean? = null
    ) {
        try {
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                relativeUnified.visibility = View.GONE
                return
            }

            val darkTheme = MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(activity)
            val isDarkTheme = darkThemeParam ?: darkTheme
            val showMedia = withMedia && MyAppIsland.isPremiumFlagSet()

            relativeUnified.visibility = View.INVISIBLE

            // A cached ad is taken and a reload starts at once, without waiting for the counter.
            if (mediumNativeAd != null) {
                loadCounter = 0
                frameUnified.visibility = View.VISIBLE
                var adView = activity.layoutInflater.inflate(R.layout.native_banner_vs, null) as NativeAdView
                if (showMedia) {
                    adView = activity.layoutInflater.inflate(R.layout.native_small_with_media, null) as NativeAdView
                }
                frameUnified.removeAllViews()
                frameUnified.addView(adView)
                relativeUnified.visibility = View.VISIBLE
                if (showMedia) populateAdView(activity, mediumNativeAd, adView, isDarkTheme)
                else populateAdViewNoMedia(activity, mediumNativeAd, adView, isDarkTheme)
                mediumNativeAd = null
                loadMediumAd(activity)
                return
            }

            when {
                // As in showMediumAd, these gates apply only to live requests.
                MyAppIsland.isAppDataMissing() -> { relativeUnified.visibility = View.GONE; return }
                !NetworkUtils.isNetworkConnected(activity) -> { relativeUnified.visibility = View.GONE; return }
                MyAppIsland.isCountryAllowed(activity) -> { relativeUnified.visibility = View.GONE; return }
            }


            // Unlike showMediumAd, there is no finishing or destroyed check, and the container is
            // made VISIBLE before the request.
            frameUnified.visibility = View.VISIBLE
            relativeUnified.visibility = View.VISIBLE

            var adView = activity.layoutInflater.inflate(R.layout.native_banner_vs, null) as NativeAdView
            if (showMedia) {
                adView = activity.layoutInflater.inflate(R.layout.native_small_with_media, null) as NativeAdView
            }

            frameUnified.removeAllViews()
            frameUnified.addView(adView)

            // This slot always uses the medium ID; there is no call-end variant.
            val adId = SplashActivity.getNativeAdId()
            if (adId == null || TextUtils.isEmpty(adId)) {
                relativeUnified.visibility = View.GONE
                when {
                    // These fallbacks look up containers by ID in the activity's own layout. The
                    // !! throws if the activity lacks them, which the catch absorbs here but not
                    // in the failure callback below.
                    MyAppIsland.isFbAdNetwork()     -> AdBannerHelper2.loadBannerAd(activity, activity.findViewById(R.id.relFasBanner)!!, activity.findViewById(R.id.framefbattach)!!, activity.findViewById(R.id.nativelayfbsLayout)!!, activity.findViewById(R.id.parentYandNative), activity.findViewById(R.id.frameYandNative), isDarkTheme)
                    MyAppIsland.isYandexNetwork()  -> NativeBannerHelper.showBanner(activity, activity.findViewById(R.id.parentYandNative)!!, activity.findViewById(R.id.frameYandNative)!!, true, isDarkTheme)
                    else                            -> AdBannerHelper2.showImageBanner(activity, relativeUnified, frameUnified)
                }
            } else {
                // The loader shape follows the chosen layout: a nativemedium loader with media, a
                // nativebox loader without.
                val layoutResId = if (!isDarkTheme)
                    if (showMedia) R.layout.item_loader_nativemedium_light else R.layout.item_loader_nativebox_light
                else
                    if (showMedia) R.layout.item_loader_nativemedium_dark else R.layout.item_loader_nativebox_dark

                val loaderView = LayoutInflater.from(activity).inflate(layoutResId, frameUnified, false)
                val shimmer = loaderView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)!!
                shimmer.startShimmerAnimation()
                frameUnified.addView(loaderView)

                // This callback fills adView directly, with no activity or attachment check and no
                // detach listener, unlike the live path in showMediumAd.
                val adLoader = AdLoader.Builder(activity, adId)
                    .forNativeAd { ad ->
                        relativeUnified.visibility = View.VISIBLE
                        shimmer.stopShimmerAnimation()
                        shimmer.visibility = View.GONE
                        loaderView?.visibility = View.GONE
                        if (showMedia) populateAdView(activity, ad, adView, isDarkTheme)
                        else populateAdViewNoMedia(activity, ad, adView, isDarkTheme)
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            AppOpenManager.setShowing(true)
                        }

                        // The container is hidden before the fallback runs, so a Fb or Yandex ad
                        // appears only in that network's own containers.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            relativeUnified.visibility = View.GONE
                            shimmer.stopShimmerAnimation()
                            shimmer.visibility = View.GONE
                            loaderView?.visibility = View.GONE
                            when {
                                MyAppIsland.isFbAdNetwork()    -> AdBannerHelper2.loadBannerAd(activity, activity.findViewById(R.id.relFasBanner)!!, activity.findViewById(R.id.framefbattach)!!, activity.findViewById(R.id.nativelayfbsLayout)!!, activity.findViewById(R.id.parentYandNative), activity.findViewById(R.id.frameYandNative), isDarkTheme)
                                MyAppIsland.isYandexNetwork() -> NativeBannerHelper.showBanner(activity, activity.findViewById(R.id.parentYandNative)!!, activity.findViewById(R.id.frameYandNative)!!, true, isDarkTheme)
                                else                           -> AdBannerHelper2.showImageBanner(activity, relativeUnified, frameUnified)
                            }
                        }
                    })
                    .build()
                adLoader.loadAd(AdRequest.Builder().build())
            }

            // Preload the next cached ad on the first request, then only every few requests
            if (mediumNativeAd == null) {
                if (isFirstLoad) {
                    InterstitialAdManager.getInstance()
                    isFirstLoad = false
                    loadMediumAd(activity)
                } else if (++loadCounter >= 6) {
                    loadCounter = 0
                    if (mediumNativeAd == null) loadMediumAd(activity)
                }
            }
        } catch (_: Exception) {
        }
    }
}
