/*
 * Keeps at most one preloaded native ad for each of two slots, medium and call-end, in
 * process-wide fields, loads them with the Google Mobile Ads AdLoader, and places ads into host
 * layouts. The show methods first use a cached ad if there is one: they inflate a layout, bind it
 * with bindFullAdView or bindCompactAdView, clear the cache and request a replacement. With no
 * cached ad they run gating checks, inflate an empty ad layout under a shimmer placeholder and
 * load an ad on the spot. On failure, or when no unit id is set, they hand off to provider
 * helpers. Shared retry counters and firstLaunch decide when a show call also refills the cache.
 */
package com.zentenix.notchscreenview.helpers

import app.nativead.NativeAdBanner
import app.nativead.YandexNativeHelper
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A singleton, so the cached ads, counters and firstLaunch are shared by every screen that calls
 * in; all view work here runs on the caller's thread, which Android requires to be the main
 * thread.
 */
object NativeAdManager {

    /**
     * Cached ad for the medium slot, read by both showMediumAd (non-call-end) and
     * showUnifiedBanner; null means nothing is cached. Only loadMediumAd's success callback fills
     * it, and each show path sets it back to null once bound.
     */
    var mediumAd: NativeAd? = null
    /**
     * Counts show calls that found mediumAd empty; reset to 0 when a cached ad is used or a new
     * one arrives. showMediumAd refills at 3 and showUnifiedBanner at 6, both counting into this
     * one field.
     */
    private var mediumRetries = 0

    /**
     * Cached ad for the call-end slot, consumed only when showMediumAd runs with isCallEnd true.
     */
    var callEndAd: NativeAd? = null
    /**
     * Counter like mediumRetries but for call-end, with a refill threshold of 2.
     */
    private var callEndRetries = 0

    /**
     * One flag for both slots: the first empty-cache show call in either method preloads at once
     * and clears it, so the other slot then waits for its retry threshold instead.
     */
    var firstLaunch = true


    /**
     * Preloads the call-end ad into callEndAd. It returns quietly on a null context, on any gate,
     * when an ad is already cached, or when the unit id is null or blank. It builds the loader on
     * the IO dispatcher and starts the load on Main. Any exception is swallowed and leaves
     * callEndAd unchanged.
     */
    fun loadCallEndAd(activity: Context?) {
        try {
            if (activity == null) return

            // Any one true gate stops the preload, and so does a null instance. The same gates are
            // checked again by each show method before a fresh load.
            if (NotchPreferences.isAdsRemoved(activity) || !DeviceHelper.isEligible(activity) || MyAppIsland.appHelper.isCountryInList(activity) || MyAppIsland.appHelper.isNotPremiumConfigured() || MyAppIsland.appHelper.instance == null) {
                return
            }
            // Only a finished ad blocks here, because callEndAd is set only in the success
            // callback.
            if (callEndAd != null) return
            val adUnitId = SplashActivity.callEndAdUnitId
            // Uses isNullOrBlank, so a whitespace-only id also stops the load, whereas the medium
            // paths use isNullOrEmpty.
            if (adUnitId.isNullOrBlank()) return

            // The builder is created off the main thread, and only loadAd is switched to Main
            // below.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val loader = AdLoader.Builder(activity, adUnitId)
                        .forNativeAd { nativeAd ->
                            callEndAd = nativeAd
                            // A fresh ad restarts the call-end count, so the next empty show call
                            // begins again from zero.
                            callEndRetries = 0
                        }
                        .withAdListener(object : AdListener() {
                            // A failed preload is not retried here; it only hands off to
                            // NativeAdHelper.loadNativeAd on the main dispatcher when isFbProvider
                            // is true, and callEndAd stays null.
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                // fallback only
                                if (MyAppIsland.appHelper.isFbProvider && MyAppIsland.appHelper.isFbProvider) {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        NativeAdHelper.loadNativeAd(activity)
                                    }
                                }
                            }
                        }).build()

                    // The load request is issued from the main dispatcher.
                    withContext(Dispatchers.Main) {
                        loader.loadAd(AdRequest.Builder().build())
                    }
                } catch (_: Exception) {
                }
            }

        }catch (_: Exception){}
    }


    /**
     * Preloads the medium ad into mediumAd, on the caller's thread and without the coroutine hop
     * loadCallEndAd uses. It returns on the same gates, on an already cached ad, or on a null or
     * empty unit id. Unlike loadCallEndAd, it does not check appHelper.instance for null.
     */
    fun loadMediumAd(activity: Activity) {
        try {
            if (NotchPreferences.isAdsRemoved(activity) || !DeviceHelper.isEligible(activity) || MyAppIsland.appHelper.isCountryInList(
                    activity
                ) || MyAppIsland.appHelper.isNotPremiumConfigured() || mediumAd != null
            ) return
            val adUnitId = SplashActivity.mediumAdUnitId
            // A null or empty medium unit id stops the preload; both show methods handle that case
            // separately with their own fallback branches.
            if (adUnitId.isNullOrEmpty()) return

            val builder = AdLoader.Builder(activity, adUnitId).forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    mediumAd = null
                    // This ad waits here for the next showMediumAd or showUnifiedBanner call.
                    mediumAd = unifiedNativeAd
                    // A fresh ad resets the shared medium counter for both show methods.
                    mediumRetries = 0
                }

            } )
            // On failure, mediumAd stays null. An Fb provider also triggers
            // NativeAdHelper.loadNativeAd.
            val loader = builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    if (MyAppIsland.appHelper.isFbProvider) {
                        NativeAdHelper.loadNativeAd(activity)
                    } else if (MyAppIsland.appHelper.isYandexProvider) {
                    }
                    // Runs on every failed medium preload, whichever provider branch came before
                    // it.
                    NativeAdBanner.preload(activity)
                }
            }).build()
            // Issues one load request, and its result arrives through the two callbacks above.
            loader.loadAd(AdRequest.Builder().build())
        }catch (_: Exception){}
    }


    /**
     * Fills a native ad layout that holds media, headline, body, call-to-action and icon views,
     * all found by fixed ids. Each asset is set only when both the view and the ad field exist. A
     * missing body or call-to-action makes its view INVISIBLE, keeping its space, while a missing
     * icon makes it GONE, collapsing it. With a null ad the headline is left as inflated, the body
     * and button are hidden, the icon is removed and no ad is attached. The found views must be a
     * TextView for headline and body, a Button for the call to action, and an ImageView for the
     * icon, or the casts throw.
     */
    fun bindFullAdView(
        activity: Activity,
        ad: NativeAd?,
        adView: NativeAdView,
        isDark: Boolean
    ) {
        // The asset views are registered on the NativeAdView before any content is set, so the SDK
        // knows which child plays which role when the ad is attached at the end.
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        // Headline colour follows isDark: black on a light theme and white on a dark one.
        if (adView.headlineView as TextView? != null && ad?.headline != null) {
            (adView.headlineView as TextView).text = ad?.headline
            (adView.headlineView as TextView).setTextColor(
                ContextCompat.getColor(activity, if (!isDark) R.color.black else R.color.white)
            )
        }
        // Media content is assigned only when both exist; the media view's visibility is never
        // changed here.
        if (adView.mediaView != null && ad?.mediaContent != null) {
            adView.mediaView?.mediaContent = ad?.mediaContent
        }
        // Body text uses the 50% black or white colour, a softer tone than the headline.
        if (ad?.body == null) {
            if (adView.bodyView != null) adView.bodyView?.visibility = View.INVISIBLE
        } else {
            if (adView.bodyView != null) {
                adView.bodyView?.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = ad?.body
                (adView.bodyView as TextView).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        if (!isDark) R.color.black_50 else R.color.white_50
                    )
                )
            }
        }
        if (ad?.callToAction == null) {
            if (adView.callToActionView != null) adView.callToActionView?.visibility =
                View.INVISIBLE
        } else {
            if (adView.callToActionView != null) {
                adView.callToActionView?.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = ad?.callToAction
            }
        }
        // GONE here, not INVISIBLE, so a missing icon gives its space to the neighbouring views.
        if (ad?.icon == null) {
            if (adView.iconView != null) adView.iconView?.visibility = View.GONE
        } else {
            if (adView.iconView as ImageView? != null) {
                ((adView.iconView as ImageView?)!!).setImageDrawable(ad?.icon?.drawable)
                adView.iconView?.visibility = View.VISIBLE
            }
        }
        // The ad is attached last, after every asset view is filled, and only when one was given.
        if (ad != null) adView.nativeAd = ad
    }

    /**
     * Same binding as bindFullAdView minus the media view, for layouts with no media slot, such as
     * the compact banner chosen by showUnifiedBanner. The null rules, casts and colours match the
     * full binder.
     */
    fun bindCompactAdView(
        activity: Activity,
        ad: NativeAd?,
        adView: NativeAdView,
        isDark: Boolean
    ) {
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        if (adView.headlineView as TextView? != null && ad?.headline != null) {
            (adView.headlineView as TextView).text = ad?.headline
            (adView.headlineView as TextView).setTextColor(
                ContextCompat.getColor(activity, if (!isDark) R.color.black else R.color.white)
            )
        }
        if (ad?.body == null) {
            if (adView.bodyView != null) adView.bodyView?.visibility = View.INVISIBLE
        } else {
            if (adView.bodyView != null) {
                adView.bodyView?.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = ad?.body
                (adView.bodyView as TextView).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        if (!isDark) R.color.black_50 else R.color.white_50
                    )
                )
            }
        }
        if (ad?.callToAction == null) {
            if (adView.callToActionView != null) adView.callToActionView?.visibility =
                View.INVISIBLE
        } else {
            if (adView.callToActionView != null) {
                adView.callToActionView?.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = ad?.callToAction
            }
        }
        if (ad?.icon == null) {
            if (adView.iconView != null) adView.iconView?.visibility = View.GONE
        } else {
            if (adView.iconView as ImageView? != null) {
                ((adView.iconView as ImageView?)!!).setImageDrawable(ad?.icon?.drawable)
                adView.iconView?.visibility = View.VISIBLE
            }
        }
        if (ad != null) adView.nativeAd = ad
    }
    /**
     * Shows a medium or call-end native ad in frameMedium inside parentNativeLay. It tries the
     * matching cache first, then gates, then an on-the-spot load with a shimmer placeholder.
     * Provider fallbacks use the fb and Yandex containers. The layout is chosen in flag order:
     * isCallEnd, then isBigExit, isContentTop and isButtonTop, and finally the common layout. The
     * method ends by deciding whether to refill the slot's cache, and every exception is
     * swallowed.
     */
    fun showMediumAd(
        activity: Activity, frameMedium: FrameLayout, parentNativeLay: RelativeLayout,
        fbParent: RelativeLayout?, fbFrame: FrameLayout?,
        parentBigYandNative: RelativeLayout, frameBigYandNative: FrameLayout,
        isCallEnd: Boolean = false,
        isBigExit: Boolean = false,
        isContentTop: Boolean = false,
        isButtonTop: Boolean = false,
        isDarkOverride: Boolean? = null
    ) {
        // All exceptions are swallowed, so a failure partway through can leave the containers in
        // whatever visibility they had reached.
        try {
            val isAdsRemoved = NotchPreferences.isAdsRemoved(activity)
            if (isAdsRemoved) {
                parentNativeLay.visibility = View.GONE
                return
            }
            // Theme resolves as isDarkOverride, then darkThemeValue, then SharedPrefer. For
            // example, a null override with a non-null darkThemeValue uses darkThemeValue, and the
            // stored preference is never read.
            val defDark = MyAppIsland.appHelper.darkThemeValue
                ?: SharedPrefer.isCurrentThemeDark(activity)
            val isDark = isDarkOverride ?: defDark

            // INVISIBLE keeps the slot's space while the content is prepared; each branch below
            // shows it or hides it with GONE.
            parentNativeLay.visibility = View.INVISIBLE
            frameMedium.visibility = View.VISIBLE

            // --- Cached call-end ---
            if (isCallEnd && callEndAd != null) {
                // The cached path skips the plan, device and country gates here, because
                // loadCallEndAd checked them before it cached the ad.
                callEndRetries = 0
                val adView = activity.layoutInflater.inflate(R.layout.native_call_end, null) as NativeAdView
                frameMedium.removeAllViews()
                frameMedium.addView(adView)
                parentNativeLay.visibility = View.VISIBLE
                bindFullAdView(activity, callEndAd, adView, isDark)
                // The cache is cleared after binding so the same ad cannot be bound twice, and the
                // following loadCallEndAd sees null and requests a replacement.
                callEndAd = null
                loadCallEndAd(activity)
                return
            }

            // --- Cached medium ---
            if (!isCallEnd && mediumAd != null) {
                // Reached only for non-call-end calls; a call-end call with an empty callEndAd
                // falls past this block to the fresh-load path.
                mediumRetries = 0
                // Flag precedence: with isBigExit and isContentTop both true, the big exit layout
                // wins.
                val adView = when {
                    isBigExit -> activity.layoutInflater.inflate(R.layout.big_native_exit_custom, null)
                    isContentTop -> activity.layoutInflater.inflate(R.layout.native_medium_content_at_top, null)
                    isButtonTop -> activity.layoutInflater.inflate(R.layout.native_medium_button_at_top, null)
                    else -> activity.layoutInflater.inflate(R.layout.native_medium_common, null)
                } as NativeAdView
                frameMedium.removeAllViews()
                frameMedium.addView(adView)
                parentNativeLay.visibility = View.VISIBLE
                bindFullAdView(activity, mediumAd, adView, isDark)
                mediumAd = null
                // mediumAd was just set to null, so this request is not blocked by the cache check
                // in loadMediumAd.
                loadMediumAd(activity)
                return
            }

            // These gates apply only to a fresh load, and each one hides the whole slot.
            if (MyAppIsland.appHelper.isNotPremiumConfigured()) {
                parentNativeLay.visibility = View.GONE
                return
            }
            if (!DeviceHelper.isEligible(activity)) {
                parentNativeLay.visibility = View.GONE
                return
            }
            if (MyAppIsland.appHelper.isCountryInList(activity)) {
                parentNativeLay.visibility = View.GONE
                return
            }
            // Returns without hiding, so parentNativeLay stays INVISIBLE and keeps its space.
            if (activity.isFinishing || activity.isDestroyed) return

            // --- No cache: inflate custom layout ---
            val adView = when {
                // isCallEnd takes precedence over all the other layout flags.
                isCallEnd -> activity.layoutInflater.inflate(R.layout.native_call_end, null)
                isBigExit -> activity.layoutInflater.inflate(R.layout.big_native_exit_custom, null)
                isContentTop -> activity.layoutInflater.inflate(R.layout.native_medium_content_at_top, null)
                isButtonTop -> activity.layoutInflater.inflate(R.layout.native_medium_button_at_top, null)
                else -> activity.layoutInflater.inflate(R.layout.native_medium_common, null)
            } as NativeAdView
            // The empty ad view goes in first, and the shimmer loader added later sits on top of
            // it, because a FrameLayout draws later children above earlier ones.
            frameMedium.removeAllViews()
            frameMedium.addView(adView)
            parentNativeLay.visibility = View.VISIBLE

            // Each slot has its own unit id, read from SplashActivity.
            val adUnitId = if (isCallEnd) {
                SplashActivity.callEndAdUnitId
            } else {
                SplashActivity.mediumAdUnitId
            }

            // With no unit id, the Fb and Yandex branches hide this slot and draw into their own
            // containers; the Fb branch passes null for the Yandex containers. The last branch
            // draws a banner into this same frame.
            if (adUnitId.isNullOrEmpty()) {
                if (MyAppIsland.appHelper.isFbProvider) {
                    parentNativeLay.visibility = View.GONE
                    NativeAdHelper.showNativeAd(
                        activity,
                        fbParent,
                        fbFrame,
                        null,
                        null,
                        isCallEnd,
                        isDark
                    )
                } else if (MyAppIsland.appHelper.isYandexProvider) {
                    parentNativeLay.visibility = View.GONE
                    NativeAdBanner.showBanner(
                        activity,
                        parentBigYandNative,
                        frameBigYandNative,
                        true,
                        false,
                        isCallEnd,
                        isDark
                    )
                } else {
                    // Fallback inline banner
                    NativeAdHelper.showBannerAd(activity, parentNativeLay, frameMedium, isDark)
                }
            } else {
                // The shimmer layout follows the theme and then isContentTop or isButtonTop.
                // Call-end and big-exit calls get the plain box loader.
                val layoutId = if (!isDark) {
                    if (isContentTop) R.layout.item_loader_bignativebox_content_top_light
                    else if (isButtonTop) R.layout.item_loader_bignativebox_button_top_light
                    else R.layout.item_loader_bignativebox_light
                } else {
                    if (isContentTop) R.layout.item_loader_bignativebox_content_top_dark
                    else if (isButtonTop) R.layout.item_loader_bignativebox_button_top_dark
                    else R.layout.item_loader_bignativebox_dark
                }
                // Inflated against frameMedium for layout params but not attached, so it can be
                // tinted and started before it is added.
                val loaderView = LayoutInflater.from(activity).inflate(layoutId, frameMedium, false)
                val shimmer =
                    loaderView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)
                // Only a dark call-end loader gets the card_bg_dark background tint; every other
                // case keeps the layout's own background.
                if (isCallEnd) {
                    if (isDark) {
                        ViewCompat.setBackgroundTintList(
                            shimmer,
                            ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.card_bg_dark))
                        )
                    }
                }
                shimmer.startShimmerAnimation()
                frameMedium.addView(loaderView)

                // The loaded ad is bound straight into the adView inflated above, through the
                // closure, and is not stored in mediumAd or callEndAd.
                val builder = AdLoader.Builder(activity, adUnitId).forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                    override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                        parentNativeLay.visibility = View.VISIBLE
                        shimmer.stopShimmerAnimation()
                        shimmer.visibility = View.GONE
                        loaderView.visibility = View.GONE
                        bindFullAdView(activity, unifiedNativeAd, adView, isDark)
                    }
                })

                val loader = builder.withAdListener(object : AdListener() {
                    // Each click on an ad loaded here also calls AppOpenAdManager.setShowing(true)
                    // before anything else.
                    override fun onAdClicked() {
                        super.onAdClicked()
                        AppOpenAdManager.setShowing(true)
                    }

                    // On failure the placeholder is removed first. Unlike the no-unit-id branch,
                    // the Fb fallback here also receives the Yandex containers.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        shimmer.stopShimmerAnimation()
                        shimmer.visibility = View.GONE
                        loaderView.visibility = View.GONE
                        if (MyAppIsland.appHelper.isFbProvider) {
                            parentNativeLay.visibility = View.GONE
                            NativeAdHelper.showNativeAd(
                                activity,
                                fbParent,
                                fbFrame,
                                parentBigYandNative,
                                frameBigYandNative,
                                isCallEnd,
                                isDark
                            )
                        } else if (MyAppIsland.appHelper.isYandexProvider) {
                            parentNativeLay.visibility = View.GONE
                            NativeAdBanner.showBanner(
                                activity,
                                parentBigYandNative,
                                frameBigYandNative,
                                true,
                                false,
                                isCallEnd,
                                isDark
                            )
                        } else {
                            // Fallback inline banner
                            NativeAdHelper.showBannerAd(activity, parentNativeLay, frameMedium, isDark)
                        }
                    }
                }).build()
                // This on-the-spot load fills only the view; the caches are refilled by the block
                // below.
                loader.loadAd(AdRequest.Builder().build())
            }

            // first-launch or retry
            if (isCallEnd) {
                // The cache refill runs after either path above, including one that is still
                // loading. For example, after firstLaunch is used, call-end calls with an empty
                // cache give callEndRetries 1 and then 2; the second call resets it to 0 and
                // preloads.
                if (callEndAd == null) {
                    if (firstLaunch) {
                        InterstitialAdManager2.instance
                        firstLaunch = false
                        loadCallEndAd(activity)
                    } else {
                        callEndRetries++
                        if (callEndRetries >= 2) {
                            callEndRetries = 0
                            if (callEndAd == null) loadCallEndAd(activity)
                        }
                    }
                }
            } else {
                // Medium uses a threshold of 3: the third empty-cache call in a row, counting
                // calls from showUnifiedBanner too, resets the counter and preloads.
                if (mediumAd == null) {
                    if (firstLaunch) {
                        InterstitialAdManager2.instance
                        firstLaunch = false
                        loadMediumAd(activity)
                    } else {
                        mediumRetries++
                        if (mediumRetries >= 3) {
                            mediumRetries = 0
                            if (mediumAd == null) loadMediumAd(activity)
                        }
                    }
                }
            }
        } catch (_: Exception){}
    }



    /**
     * Shows the smaller medium ad in frameUnified inside relativeUnified. It shares mediumAd and
     * mediumRetries with showMediumAd, so a cached ad goes to whichever method runs first.
     * useMedia chooses both the layout and the binder: with media, native_small_with_media and
     * bindFullAdView; without, native_banner_vs and bindCompactAdView. The flow matches
     * showMediumAd, with a retry threshold of 6.
     */
    fun showUnifiedBanner(
        activity: Activity,
        frameUnified: FrameLayout,
        relativeUnified: RelativeLayout,
        showMedia: Boolean = true,
        isDarkOverride: Boolean? = null
    ) {
        try {
            if (NotchPreferences.isAdsRemoved(activity)) {
                relativeUnified.visibility = View.GONE
                return
            }

            // Theme resolution works the same way as in showMediumAd.
            val defDark = MyAppIsland.appHelper.darkThemeValue
                ?: SharedPrefer.isCurrentThemeDark(activity)
            val isDark = isDarkOverride ?: defDark
            // Media needs both conditions; for example, showMedia true with isIntegerOne false
            // gives the compact banner.
            val useMedia = showMedia && MyAppIsland.appHelper.isIntegerOne

            relativeUnified.visibility = View.INVISIBLE

            // --- Cached ad ---
            if (mediumAd != null) {
                // As in showMediumAd, the cached path skips the gates below, then clears mediumAd
                // and requests a replacement.
                mediumRetries = 0
                frameUnified.visibility = View.VISIBLE

                val adView = if (useMedia) {
                    activity.layoutInflater.inflate(R.layout.native_small_with_media, null) as NativeAdView
                } else {
                    activity.layoutInflater.inflate(R.layout.native_banner_vs, null) as NativeAdView
                }

                frameUnified.removeAllViews()
                frameUnified.addView(adView)
                relativeUnified.visibility = View.VISIBLE

                // The binder must match the inflated layout, because the compact layout has no
                // media view.
                if (useMedia) {
                    bindFullAdView(activity, mediumAd, adView, isDark)
                } else {
                    bindCompactAdView(activity, mediumAd, adView, isDark)
                }

                mediumAd = null
                loadMediumAd(activity)
                return
            }

            // --- Checks before new load ---
            if (MyAppIsland.appHelper.isNotPremiumConfigured()) {
                relativeUnified.visibility = View.GONE
                return
            }
            if (!DeviceHelper.isEligible(activity)) {
                relativeUnified.visibility = View.GONE
                return
            }
            if (MyAppIsland.appHelper.isCountryInList(activity)) {
                relativeUnified.visibility = View.GONE
                return
            }

            // Unlike showMediumAd, the container is shown before the ad view is added, and the
            // no-id branch hides it again straight away.
            frameUnified.visibility = View.VISIBLE
            relativeUnified.visibility = View.VISIBLE

            val adView = if (useMedia) {
                activity.layoutInflater.inflate(R.layout.native_small_with_media, null) as NativeAdView
            } else {
                activity.layoutInflater.inflate(R.layout.native_banner_vs, null) as NativeAdView
            }
            frameUnified.removeAllViews()
            frameUnified.addView(adView)

            val adUnitId = SplashActivity.mediumAdUnitId
            // With no unit id, the Fb and Yandex fallbacks look up their target views by id in the
            // activity's own layout, so that layout must contain those ids; the last branch reuses
            // the given views.
            if (adUnitId.isNullOrEmpty()) {
                relativeUnified.visibility = View.GONE
                if (MyAppIsland.appHelper.isFbProvider) {
                    NativeBannerHelper.loadAd(
                        activity,
                        activity.findViewById(R.id.relFasBanner),
                        activity.findViewById(R.id.framefbattach),
                        activity.findViewById(R.id.nativelayfbsLayout),
                        activity.findViewById(R.id.parentYandNative),
                        activity.findViewById(R.id.frameYandNative),
                        isDark
                    )
                } else if (MyAppIsland.appHelper.isYandexProvider) {
                    YandexNativeHelper.showBanner(
                        activity,
                        activity.findViewById(R.id.parentYandNative),
                        activity.findViewById(R.id.frameYandNative),
                        true,
                        isDark
                    )
                } else {
                    NativeBannerHelper.showBannerAd(activity, relativeUnified, frameUnified)
                }
            } else {

                // The loader layout follows the theme and useMedia: the medium shimmer when media
                // is shown, the box shimmer otherwise.
                val layoutId = if (!isDark) {
                    if (useMedia) R.layout.item_loader_nativemedium_light else R.layout.item_loader_nativebox_light
                } else {
                    if (useMedia) R.layout.item_loader_nativemedium_dark else R.layout.item_loader_nativebox_dark
                }
                val loaderView = LayoutInflater.from(activity).inflate(layoutId, frameUnified, false)
                val shimmer =
                    loaderView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)
                shimmer.startShimmerAnimation()
                frameUnified.addView(loaderView)

                val builder = AdLoader.Builder(activity, adUnitId).forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                    // As in showMediumAd, the ad is bound into the adView already in the frame,
                    // and the cache is left untouched.
                    override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                        relativeUnified.visibility = View.VISIBLE
                        shimmer.stopShimmerAnimation()
                        shimmer.visibility = View.GONE
                        loaderView.visibility = View.GONE
                        if (useMedia) {
                            bindFullAdView(activity, unifiedNativeAd, adView, isDark)
                        } else {
                            bindCompactAdView(activity, unifiedNativeAd, adView, isDark)
                        }
                    }
                })

                val loader = builder.withAdListener(object : AdListener() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                        AppOpenAdManager.setShowing(true)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // This slot is hidden before any fallback runs, including the branch that
                        // passes relativeUnified itself to NativeBannerHelper.showBannerAd.
                        relativeUnified.visibility = View.GONE
                        shimmer.stopShimmerAnimation()
                        shimmer.visibility = View.GONE
                        loaderView.visibility = View.GONE
                        if (MyAppIsland.appHelper.isFbProvider) {
                            NativeBannerHelper.loadAd(
                                activity,
                                activity.findViewById(R.id.relFasBanner),
                                activity.findViewById(R.id.framefbattach),
                                activity.findViewById(R.id.nativelayfbsLayout),
                                activity.findViewById(R.id.parentYandNative),
                                activity.findViewById(R.id.frameYandNative),
                                isDark
                            )
                        } else if (MyAppIsland.appHelper.isYandexProvider) {
                            YandexNativeHelper.showBanner(
                                activity,
                                activity.findViewById(R.id.parentYandNative),
                                activity.findViewById(R.id.frameYandNative),
                                true,
                                isDark
                            )
                        } else {
                            NativeBannerHelper.showBannerAd(
                                activity,
                                relativeUnified,
                                frameUnified
                            )
                        }
                    }
                }).build()
                // Issues the on-the-spot request; the cache refill below runs without waiting for
                // its result.
                loader.loadAd(AdRequest.Builder().build())
            }

            // first-launch or retry
            if (mediumAd == null) {
                // With a threshold of 6, the sixth empty-cache call in a row preloads. Calls to
                // showMediumAd also advance the shared counter and can reset it at their own
                // threshold of 3.
                if (firstLaunch) {
                    InterstitialAdManager2.instance
                    firstLaunch = false
                    loadMediumAd(activity)
                } else {
                    mediumRetries++
                    if (mediumRetries >= 6) {
                        mediumRetries = 0
                        if (mediumAd == null) loadMediumAd(activity)
                    }
                }
            }
        } catch (_: Exception){}
    }


}
