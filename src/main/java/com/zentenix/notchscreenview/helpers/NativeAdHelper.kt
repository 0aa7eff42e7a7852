/*
 * Fills an ad slot, made of a RelativeLayout and a FrameLayout, with an Audience Network native
 * ad. When no native placement id is configured, or a request fails, it uses a fallback instead: a
 * NativeAdBanner banner or an in-app promo card built from bundled drawables and a text list from
 * the app helper. showNativeAd is the entry point. It renders a preloaded ad if one is cached in
 * nativeAd; otherwise it shows a themed loading placeholder and requests an ad right away.
 * loadNativeAd preloads the next ad in the background, and its listener stores the result in the
 * shared nativeAd field, while isAdLoading blocks a second request until the first reports back.
 * The promo rotation cursors live on the object, so all callers share one rotation.
 */
package com.zentenix.notchscreenview.helpers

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
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes
import com.intuit.sdp.R.dimen
import io.supercharge.shimmerlayout.ShimmerLayout
import app.nativead.NativeAdBanner

object NativeAdHelper {
    /**
     * Circular logos for the promo card, shown in turn by roundImageIndex.
     */
    private val roundImages = intArrayOf(
        R.drawable.circle_native_logo,
        R.drawable.yello_logo_circlular,
        R.drawable.result_round
    )

    /**
     * Banner artwork for the promo card, shown in turn by bannerImageIndex; with 11 entries the
     * cursor wraps back to 0 after the eleventh card.
     */
    private val bannerImages = intArrayOf(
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
     * Rotation cursors shared across all calls; each is reset to 0 once it reaches its array or
     * list size, so indexing stays in range.
     */
    var bannerImageIndex = 0
    var roundImageIndex = 0
    var bannerTextIndex = 0
    /**
     * Text of the promo currently shown, passed to loadInterstitial on click; it keeps its last
     * value when the list is null or empty, so a promo can still be built from an earlier call's
     * text.
     */
    var bannerText: String = ""
    /**
     * True from the moment loadNativeAd sends a request until its listener reports back; cleared
     * on error, on success or when an exception is thrown.
     */
    private var isAdLoading = false
    /**
     * Preloaded ad waiting to be shown; NativeAdLoadListener2 sets it and showNativeAd consumes
     * and clears it.
     */
    var nativeAd: NativeAd? = null
    /**
     * Counts showNativeAd calls that ran without a cached ad; at 3 a background preload starts and
     * the count resets.
     */
    private var adLoadCount = 0

    /**
     * Builds the in-app promo card in familyNativeAdContainer. Premium users get includeView
     * hidden, and disallowed devices get both views hidden. Otherwise the card is inflated at a
     * fixed height, recoloured for the theme and given the next banner and logo in rotation. If no
     * promo text is available, the views are hidden again.
     */
    @JvmStatic
    fun showBannerAd(
        activity: Activity,
        includeView: RelativeLayout?,
        familyNativeAdContainer: FrameLayout?,
        isDark: Boolean?,
    ) {
        try {
            if (NotchPreferences.isPremiumUser(activity)) {
                includeView?.visibility = View.GONE
                return
            }

            if (!DeviceHelper.isDeviceAllowed(activity)) {
                familyNativeAdContainer?.visibility = View.INVISIBLE
                includeView?.visibility = View.GONE
                return
            }

            val appHelper = MyAppIsland.appHelper
            val value = appHelper.darkThemeValue

            // Theme priority: the explicit isDark argument first, then appHelper.darkThemeValue,
            // then the stored theme preference.
            val isDarkTheme = value ?: SharedPrefer.isCurrentThemeDark(activity = activity)
            val isDark = isDark ?: isDarkTheme

            // Clearing first keeps repeated calls from stacking cards in the same container.
            familyNativeAdContainer?.removeAllViews()
            familyNativeAdContainer?.visibility = View.VISIBLE
            includeView?.visibility = View.VISIBLE

            // If the sdp dimension cannot be read, this falls back to 275 dp converted by screen
            // density; for example, density 2.0 gives 550 px.
            val height = try {
                activity.resources.getDimensionPixelSize(dimen._195sdp)
            } catch (e: Exception) {
                (275 * activity.resources.displayMetrics.density).toInt()
            }

            // With a null root the view comes back unattached, so it can be added below with
            // explicit layout params.
            val nativeAdLayout =
                activity.layoutInflater.inflate(R.layout.mediumnative_qureka, null, true)

            val titleText = nativeAdLayout.findViewById<TextView>(R.id.titleTextAd)
            val descriptionText = nativeAdLayout.findViewById<TextView>(R.id.descriptionTextAd)

            titleText.setTextColor(
                ContextCompat.getColor(
                    activity,
                    if (!isDark) R.color.black else R.color.white
                )
            )
            descriptionText.setTextColor(
                ContextCompat.getColor(
                    activity,
                    if (!isDark) R.color.black_50 else R.color.white_50
                )
            )

            // The card and the container get the same height, so the slot does not resize around
            // the card.
            val adLayoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            val containerLayoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            familyNativeAdContainer?.addView(nativeAdLayout, adLayoutParams)
            familyNativeAdContainer?.layoutParams = containerLayoutParams

            // Picks the promo text at bannerTextIndex and wraps to 0 when the list has shrunk
            // below the cursor; for example, a list of 2 with the cursor at 5 uses item 0.
            val list: ArrayList<String>? = appHelper.secondaryItemList
            if (list != null) {
                try {
                    if (list.size >= 1) {
                        try {
                            if (bannerTextIndex >= list.size) {
                                bannerTextIndex = 0
                            }
                            bannerText = list[bannerTextIndex]
                        } catch (e: Exception) {
                            bannerText = list[0]
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // The card is kept only when there is text, because the click handlers pass bannerText
            // on.
            if (!TextUtils.isEmpty(bannerText)) {
                val imgsmallbanner = nativeAdLayout.findViewById<ImageView>(R.id.imgsmallbanner)
                val imgRoundGif = nativeAdLayout.findViewById<ImageView>(R.id.imgRoundGif)
                val linButtonBg = nativeAdLayout.findViewById<LinearLayout>(R.id.linButtonBg)
                val btnToPlaynow = nativeAdLayout.findViewById<Button>(R.id.btnToPlaynow)
                try {
                    // Falls back to the first drawable if the cursor is out of range.
                    imgsmallbanner.setImageResource(bannerImages[bannerImageIndex])
                } catch (e: Exception) {
                    imgsmallbanner.setImageResource(bannerImages[0])
                }
                try {
                    Glide.with(activity).load(roundImages[roundImageIndex]).into(imgRoundGif)
                } catch (e: Exception) {
                    Glide.with(activity).load(roundImages[0]).into(imgRoundGif)
                }
                // Both cursors advance after each card is shown; with 3 logos the logo sequence
                // runs 0, 1, 2, 0, while banners run 0 to 10 and then back to 0.
                bannerImageIndex++
                roundImageIndex++
                try {
                    if (bannerImageIndex >= bannerImages.size) {
                        bannerImageIndex = 0
                    }
                } catch (e: Exception) {
                    bannerImageIndex = 0
                }
                try {
                    if (roundImageIndex >= roundImages.size) {
                        roundImageIndex = 0
                    }
                } catch (e: Exception) {
                    roundImageIndex = 0
                }

                // All three views share one handler, and each captures this call's list, so later
                // clicks rotate through that same list.
                linButtonBg.setOnClickListener { onBannerClicked(activity, list) }
                imgsmallbanner.setOnClickListener { onBannerClicked(activity, list) }
                btnToPlaynow.setOnClickListener { onBannerClicked(activity, list) }
                return
            }

            // Reached only when no promo text exists: the container keeps its space (INVISIBLE)
            // but the outer view is removed from layout.
            familyNativeAdContainer?.visibility = View.INVISIBLE
            includeView?.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    /**
     * Passes the current promo text to appHelper.loadInterstitial, then advances the text cursor
     * so the next card shows the next item; for example, with 3 items and the cursor at 2, it
     * wraps to 0. The image cursors move only when a card is built.
     */
    private fun onBannerClicked(activity: Activity, list: ArrayList<String>?) {
        MyAppIsland.appHelper.loadInterstitial(activity, bannerText)
        if (list != null) {
            try {
                if (list.size >= 1) {
                    try {
                        bannerTextIndex++
                        if (bannerTextIndex >= list.size) {
                            bannerTextIndex = 0
                        }
                    } catch (e: Exception) {
                        bannerTextIndex = 0
                    }
                    try {
                        bannerText = list[bannerTextIndex]
                    } catch (e: Exception) {
                        bannerText = list[0]
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Entry point that fills the slot, checking in this order. A premium user hides the slot. A
     * cached nativeAd is rendered at once and a replacement preload is started. Next,
     * configuration and device checks may hide the slot. Without a native placement id, a fallback
     * is chosen. With an id, a loading placeholder is shown and a fresh ad is requested, whose
     * result replaces the placeholder or triggers the same fallback.
     */
    @JvmStatic
    fun showNativeAd(
        activity: Activity,
        includeView: RelativeLayout?,
        familyNativeAdContainer: FrameLayout?,
        includeBanner: RelativeLayout? = null,
        bannerAdContainer: FrameLayout? = null,
        shimmer: Boolean,
        isDark: Boolean? = null,
    ) {
        try {
            if (NotchPreferences.isPremiumUser(activity)) {
                includeView?.visibility = View.GONE
                return
            }

            val appHelper = MyAppIsland.appHelper
            val value = appHelper.darkThemeValue
            val isDarkTheme = value ?: SharedPrefer.isCurrentThemeDark(activity = activity)

            val isDark = isDark ?: isDarkTheme

            includeView?.visibility = View.VISIBLE

            // 1. INSTANT DISPLAY: If preloaded ad is available
            if (nativeAd != null) {
                // Using a cached ad resets the counter, so the periodic preload counts only calls
                // made without one.
                adLoadCount = 0

                familyNativeAdContainer?.visibility = View.VISIBLE
                includeView?.visibility = View.VISIBLE

                familyNativeAdContainer?.removeAllViews()
                val viewAttributes = NativeAdViewAttributes(activity)
                val adView = NativeAdView.render(activity, nativeAd, viewAttributes)
                familyNativeAdContainer?.addView(
                    adView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                // Each cached ad is shown once; the field is cleared before loadNativeAd runs,
                // since its guard returns early while nativeAd is non-null.
                nativeAd = null
                loadNativeAd(activity)
                return
            }

            // 2. CHECK VISIBILITY
            if (appHelper.isNotPremiumConfigured()) {
                // These checks run after the cached-ad path, so an ad preloaded earlier is still
                // shown even when they would hide the slot now.
                includeView?.visibility = View.GONE
                return
            }

            if (!DeviceHelper.isDeviceAllowed(activity)) {
                includeView?.visibility = View.GONE
                return
            }

            val fbNativeId = appHelper.instance?.appDetails?.fbnative
            // No native placement id: NativeAdBanner is used when appHelper.isAdsNotShown() holds
            // and both banner views were passed; otherwise the promo card is used.
            if (fbNativeId == null || TextUtils.isEmpty(fbNativeId)) {
                if (appHelper.isAdsNotShown() && includeBanner != null && bannerAdContainer != null) {
                    includeView?.visibility = View.GONE
                    NativeAdBanner.showBanner(
                        activity,
                        includeBanner,
                        bannerAdContainer,
                        shimmer = true,
                        cardTint = shimmer,
                        themeDark = isDark
                    )
                } else {
                    showBannerAd(activity, includeView, familyNativeAdContainer, isDark)
                }
            } else {
                // 3. SHOW SHIMMER (Only if we are about to request an ad)
                val shimmertheme = if (!isDark) {
                    R.layout.item_loader_bignativebox_light

                } else {
                    R.layout.item_loader_bignativebox_dark
                }
                // Inflated against the container to get fitting layout params but not attached
                // yet; it is added below, after any tinting.
                val myView =
                    LayoutInflater.from(activity).inflate(shimmertheme, familyNativeAdContainer, false)
                val shimmerLayout = myView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)
                // Here shimmer only selects the dark card tint, and it is passed on as cardTint to
                // the banner fallback; the placeholder is shown either way.
                if (shimmer && isDark) {
                    ViewCompat.setBackgroundTintList(
                        shimmerLayout,
                        ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.card_bg_dark))
                    )
                }
                shimmerLayout.n()

                familyNativeAdContainer?.addView(myView)
                includeView?.visibility = View.VISIBLE
                familyNativeAdContainer?.visibility = View.VISIBLE

                // 4. SMART REQUEST: If no preloaded ad, request NOW
                val tempAd = NativeAd(activity, fbNativeId)
                // This request's ad stays local and is never stored in nativeAd, so it is rendered
                // straight into the slot rather than cached.
                tempAd.loadAd(
                    tempAd.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                        override fun onError(ad: Ad, error: AdError) {
                            // Hides the placeholder before falling back, using the same fallback
                            // choice as the branch without a placement id.
                            shimmerLayout.o()
                            shimmerLayout.visibility = View.GONE
                            myView.visibility = View.GONE

                            if (appHelper.isAdsNotShown() && includeBanner != null && bannerAdContainer != null) {
                                includeView?.visibility = View.GONE
                                NativeAdBanner.showBanner(
                                    activity,
                                    includeBanner,
                                    bannerAdContainer,
                                    shimmer = true,
                                    cardTint = shimmer,
                                    themeDark = isDark
                                )
                            } else {
                                showBannerAd(activity, includeView, familyNativeAdContainer, isDark)
                            }

                        }

                        override fun onAdLoaded(ad: Ad) {
                            shimmerLayout.o()
                            shimmerLayout.visibility = View.GONE
                            myView.visibility = View.GONE

                            // Renders only if the callback belongs to this request and the ad is
                            // still valid; otherwise the placeholder stays hidden and no ad is
                            // added.
                            if (tempAd === ad) {
                                includeView?.visibility = View.VISIBLE
                                familyNativeAdContainer?.visibility = View.VISIBLE

                                if (tempAd.isAdLoaded && !tempAd.isAdInvalidated) {
                                    // Removes the hidden placeholder along with anything else
                                    // before adding the rendered ad.
                                    familyNativeAdContainer?.removeAllViews()
                                    val viewAttributes = NativeAdViewAttributes(activity)
                                    val adView =
                                        NativeAdView.render(activity, tempAd, viewAttributes)
                                    familyNativeAdContainer?.addView(
                                        adView,
                                        ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        )
                                    )
                                }
                            }
                        }

                        // Clicks, impressions and media downloads need no handling here.
                        override fun onAdClicked(ad: Ad) {}

                        override fun onLoggingImpression(ad: Ad) {}

                        override fun onMediaDownloaded(ad: Ad) {}
                    }).build()
                )
            }

            // 5. QUEUE NEXT LOAD
            adLoadCount++
            if (adLoadCount >= 3) {
                // Every third call that reaches this point starts a background preload: calls 1
                // and 2 only count, and call 3 resets the count to 0 and preloads. Both the no-id
                // branch and the request branch reach here, but the early returns do not.
                adLoadCount = 0
                loadNativeAd(activity)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Preloads one native ad into nativeAd for a later showNativeAd. It sends no request for
     * premium users, disallowed devices, listed countries, setups flagged as not configured, while
     * a load is pending, when an ad is already cached or when no placement id is set.
     */
    fun loadNativeAd(activity: Context) {
        try {
            if (NotchPreferences.isPremiumUser(activity)) return
            if (!DeviceHelper.isDeviceAllowed(activity)) return

            val appHelper = MyAppIsland.appHelper

            // 1. UNIFIED FLAG CHECK
            if (appHelper.isCountryInList(activity)) return

            if (appHelper.isNotPremiumConfigured()) return

            // 2. Prevent rapid loop
            if (isAdLoading || nativeAd != null) return

            val fbNativeId = appHelper.instance?.appDetails?.fbnative
            if (fbNativeId == null || TextUtils.isEmpty(fbNativeId)) {
                isAdLoading = false
                return
            }

            // Set before loadAd, so a second call during the request returns early; the listener
            // clears it.
            isAdLoading = true
            val bgAd = NativeAd(activity, fbNativeId)
            bgAd.loadAd(
                bgAd.buildLoadAdConfig().withAdListener(NativeAdLoadListener2(bgAd)).build()
            )
        } catch (e: Exception) {
            // If an exception is thrown, no listener will ever clear the flag, so it is cleared
            // here.
            isAdLoading = false
        }
    }


    /**
     * Listener for background preloads. It changes only NativeAdHelper's shared fields: it clears
     * isAdLoading on any result and caches the ad only when it is the one requested and still
     * valid.
     */
    class NativeAdLoadListener2(private val nativeAd: NativeAd) : NativeAdListener {
        override fun onError(ad: Ad?, adError: AdError) {
            isAdLoading = false
        }

        override fun onAdLoaded(ad: Ad) {
            isAdLoading = false
            // The identity check ignores callbacks for any other ad; a failed check or an
            // invalidated ad leaves the cache empty.
            if (nativeAd != null && nativeAd === ad) {
                if (nativeAd.isAdLoaded && !nativeAd.isAdInvalidated) {
                    NativeAdHelper.nativeAd = null
                    NativeAdHelper.nativeAd = nativeAd
                } else {
                    NativeAdHelper.nativeAd = null
                }
            } else {
                NativeAdHelper.nativeAd = null
            }
        }

        override fun onAdClicked(ad: Ad?) {}
        override fun onLoggingImpression(ad: Ad?) {}
        override fun onMediaDownloaded(ad: Ad?) {}
    }
}
