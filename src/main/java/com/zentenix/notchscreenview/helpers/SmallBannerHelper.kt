/*
 * Fills a banner slot (an outer RelativeLayout holding a FrameLayout) with a network banner ad, a
 * native ad, or a local image banner that opens links. loadAdBanner checks feature settings,
 * network, the app-details status and the banner unit, then loads a 50 dp AdView over a loading
 * placeholder. When there is no unit or the ad fails, it hands off to the native ad helper or to
 * showSmallBanner. showSmallBanner and showQueueBanner build the image banner and read and advance
 * the same object-level indexes, so calls from any screen rotate one shared image sequence and one
 * shared link position. Every path catches exceptions and hides the outer layout instead of
 * throwing.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.nativead.AdLayoutHelper
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

object SmallBannerHelper {
    /**
     * Link opened by the most recent image banner's click. Click listeners read this field when
     * tapped, so a later show call that changes it also changes what an already-shown banner
     * opens.
     */
    var currentItem: String = ""
    /**
     * Position in the list from getBannerLinks. It can exceed that list's size if the list
     * shrinks, so the show methods reset it to 0 before use.
     */
    var itemIndex: Int = 0
    /**
     * Next entry of bannerImages to show, advanced once per show call and wrapped after the last;
     * e.g. 6 shows the seventh image, then becomes 7 and resets to 0.
     */
    var imageIndex: Int = 0
    /**
     * Drawables cycled by the image banners in this fixed order. The array size, seven, sets where
     * imageIndex wraps.
     */
    private val bannerImages = intArrayOf(
        R.drawable.crzop_live_update,
        R.drawable.crzop_predict_small,
        R.drawable.crzop_small_highlight,
        R.drawable.crzop_premier_smallbanner,
        R.drawable.crzop_medium_score,
        R.drawable.crzop_player_banner,
        R.drawable.queue_coin_banner
    )

    /**
     * Decides what fills the slot, and the order of checks matters: each early return hides
     * relativeLayout before any view is inflated or any ad is requested. fallbackToSmallBanner
     * lets a caller bypass the isBannerAllowed flag. The native-ad fallback is used only when both
     * nullable native containers are passed.
     */
    @JvmStatic
    fun loadAdBanner(
        activity: Activity,
        relativeLayout: RelativeLayout,
        frameLayout: FrameLayout,
        fallbackToSmallBanner: Boolean,
        nativeContainer: RelativeLayout? = null,
        nativeAdSpaceReservation: FrameLayout? = null,
        explicitIsDarkTheme: Boolean? = null
    ) {
        try {
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                relativeLayout.visibility = View.GONE
                return
            }
            // Both this check and the feature check hide only the outer layout and leave
            // frameLayout's visibility as it was.
            if (!DeviceHelper.isNetworkAvailable(activity)) {
                relativeLayout.visibility = View.GONE
                return
            }
            val instance = MyAppIsland.appHelper
            // A null instance means app details are unavailable; the !! below relies on this
            // check.
            if (instance.getInstance() == null) {
                relativeLayout.visibility = View.GONE
                return
            }

            // Theme precedence: explicitIsDarkTheme first, then the helper's stored value, then
            // the saved preference.
            val themeIsDark = instance.getDarkThemeValue()
                ?: SharedPrefer.isCurrentThemeDark(activity)
            val isDarkTheme = explicitIsDarkTheme ?: themeIsDark

            val app = MyAppIsland.appHelper.getInstance()!!.getAppDetails()

            // Ads show only when adstatus is "1", case ignored; null, empty or any other value
            // hides the slot.
            if (app?.adstatus.isNullOrEmpty() || !app!!.adstatus.equals("1", true)) {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
                return
            }

            // A caller passing fallbackToSmallBanner as true continues even when banners are
            // disallowed.
            if (!fallbackToSmallBanner && !MyAppIsland.appHelper.isBannerAllowed) {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
                return
            }

            relativeLayout.visibility = View.VISIBLE
            val bannerUnit = app.fbbanner
            // With no banner unit, the native ad is preferred when the helper reports ads were not
            // shown and both native containers exist; otherwise the local image banner is used.
            if (bannerUnit.isNullOrEmpty()) {
                if (MyAppIsland.appHelper.isAdsNotShown() && nativeContainer != null && nativeAdSpaceReservation != null) {
                    relativeLayout.visibility = View.GONE
                    AdLayoutHelper.loadBanner(
                        activity,
                        nativeContainer,
                        nativeAdSpaceReservation,
                        isDarkTheme
                    )
                    return
                }
                showSmallBanner(activity, relativeLayout, frameLayout)
                return
            }

            // Loading placeholder, hidden once the ad loads or fails
            val inflater = LayoutInflater.from(activity)
            val shimmerRes = if (isDarkTheme)
                R.layout.item_loader_banner_dark
            else
                R.layout.item_loader_banner_light
            // Destroys any AdView left from an earlier call before clearing, so it stops loading
            // and releases its resources instead of only being detached.
            for (i in 0 until frameLayout.childCount) {
                (frameLayout.getChildAt(i) as? AdView)?.destroy()
            }
            frameLayout.removeAllViews()
            // The AdView added after this placeholder sits above it in the FrameLayout.
            val shimmerView = inflater.inflate(shimmerRes, frameLayout, false)
            frameLayout.addView(shimmerView)

            // Requests a fixed 50 dp banner for the unit id taken from app details.
            val adView = AdView(activity, bannerUnit, AdSize.BANNER_HEIGHT_50)
            frameLayout.addView(adView)

            val adConfig = adView.buildLoadAdConfig()
                .withAdListener(object : AdListener {
                    // On load failure, the native path hides the outer layout, while
                    // showSmallBanner clears frameLayout, which removes this AdView and the
                    // placeholder.
                    override fun onError(ad: Ad, error: AdError) {
                        shimmerView?.visibility = View.GONE
                        if (MyAppIsland.appHelper.isAdsNotShown() && nativeContainer != null && nativeAdSpaceReservation != null) {
                            relativeLayout.visibility = View.GONE
                            AdLayoutHelper.loadBanner(
                                activity,
                                nativeContainer,
                                nativeAdSpaceReservation,
                                isDarkTheme
                            )
                            return
                        }
                        showSmallBanner(activity, relativeLayout, frameLayout)
                    }

                    // Restores visibility in case an earlier path left frameLayout INVISIBLE or
                    // the outer layout GONE.
                    override fun onAdLoaded(ad: Ad) {
                        frameLayout.visibility = View.VISIBLE
                        relativeLayout.visibility = View.VISIBLE
                        shimmerView?.visibility = View.GONE
                    }

                    override fun onAdClicked(ad: Ad) {}
                    override fun onLoggingImpression(ad: Ad) {}
                })
                .build()
            adView.loadAd(adConfig)
        } catch (e: Exception) {
            // Prevent crash
        }
    }

    /**
     * Shows a local image banner 70 dp high and resizes both containers. The image advances one
     * step per call, and each click opens currentItem and moves on to the next link.
     */
    @JvmStatic
    fun showSmallBanner(context: Context, relativeLayout: RelativeLayout, frameLayout: FrameLayout) {
        try {
            if (AppSettings.isAnyFeatureEnabled(context)) {
                relativeLayout.visibility = View.GONE
                return
            }
            if (!DeviceHelper.isNetworkAvailable(context)) {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
                return
            }
            frameLayout.removeAllViews()
            frameLayout.visibility = View.VISIBLE
            relativeLayout.visibility = View.VISIBLE
            // With density 2.0, the height is 140 px, the side margins 14 px, the top margin 16 px
            // and the bottom margin 10 px.
            val density = context.resources.displayMetrics.density
            val bannerHeightPx = (70 * density).toInt()
            val sidePadding = (7 * density).toInt()


            val bannerView = LayoutInflater.from(context)
                .inflate(R.layout.smallbannerforqlayout, null, false)

            frameLayout.addView(
                bannerView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeightPx)
            )

            // These params go on the outer layout, which assumes its parent is a RelativeLayout;
            // the inner frame gets the same height without margins.
            val frameParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                bannerHeightPx
            ).apply {
                setMargins((sidePadding).toInt(), (8 * density).toInt(), (sidePadding).toInt(), (5 * density).toInt())
            }

            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                bannerHeightPx
            )

            relativeLayout.layoutParams = frameParams
            frameLayout.layoutParams = layoutParams


            // Links shown by the rotating banner
            val items = MyAppIsland.appHelper.getBannerLinks()

            // Set initial item if available
            try {
                // Picks the link at itemIndex, resetting to 0 if the list shrank; e.g. three links
                // with itemIndex 5 show the first. A non-String element makes the cast fail and
                // falls back to the first entry.
                if (items != null && items.size >= 1) {
                    try {
                        if (itemIndex >= items.size) {
                            itemIndex = 0
                        }
                        currentItem = items[itemIndex] as String
                    } catch (e: Exception) {
                        currentItem = items[0] as String
                    }
                }
            } catch (e: Exception) {}

            // Also true when no list is returned and no earlier call set currentItem, in which
            // case the slot hides.
            if (currentItem.isNullOrEmpty()) {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
                return
            }

            val bannerImageView = bannerView.findViewById<ImageView>(R.id.imgsmallbanner)

            // Set image resource
            try {
                // Falls back to the first image if imageIndex is out of range.
                bannerImageView.setImageResource(bannerImages[imageIndex])
            } catch (e: Exception) {
                bannerImageView.setImageResource(bannerImages[0])
            }

            imageIndex++
            try {
                if (imageIndex >= bannerImages.size) {
                    imageIndex = 0
                }
            } catch (e: Exception) {
                imageIndex = 0
            }

            // A click opens the current link, then advances itemIndex and currentItem so the next
            // click opens the next link. The image stays as shown until the next show call.
            bannerImageView.setOnClickListener(View.OnClickListener {
                MyAppIsland.appHelper.openUrlInBrowser(context, currentItem)

                try {
                    if (items != null && items.size >= 1) {
                        try {
                            itemIndex++
                            if (itemIndex >= items.size) {
                                itemIndex = 0
                            }
                        } catch (e: Exception) {
                            itemIndex = 0
                        }

                        try {
                            currentItem = items[itemIndex] as String
                        } catch (e: Exception) {
                            currentItem = items[0] as String
                        }
                    }
                } catch (e: Exception) {}
            })
        } catch (e: Exception) {
            // Any failure above hides the slot; the nested catch keeps this cleanup from throwing.
            try {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
            } catch (ignored: Exception) {}
        }
    }

    /**
     * Follows the same flow as showSmallBanner, but uses a fixed 320 by 50 dp inner view and
     * leaves the containers' layout params unchanged. isQueueScreenOpen is forwarded to
     * openUrlInBrowser. It shares currentItem, itemIndex and imageIndex with showSmallBanner, so
     * both advance one sequence.
     */
    @JvmStatic
    fun showQueueBanner(context: Context, relativeLayout: RelativeLayout, frameLayout: FrameLayout, isQueueScreenOpen: Boolean) {
        try {
            if (AppSettings.isAnyFeatureEnabled(context)) {
                relativeLayout.visibility = View.GONE
                return
            }
            if (!DeviceHelper.isNetworkAvailable(context)) {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
                return
            }
            frameLayout.removeAllViews()
            frameLayout.visibility = View.VISIBLE
            relativeLayout.visibility = View.VISIBLE
            val density = context.resources.displayMetrics.density


            val bannerView = LayoutInflater.from(context)
                .inflate(R.layout.smallbannerforqlayout, null, false)

            // The size is given in dp and converted to pixels, e.g. 640 by 100 px at density 2.0.
            frameLayout.addView(
                bannerView,
                FrameLayout.LayoutParams((320 * density).toInt(), (50 * density).toInt())
            )

            val items = MyAppIsland.appHelper.getBannerLinks()
            // Set initial item if available
            try {
                if (items != null && items.size >= 1) {
                    try {
                        if (itemIndex >= items.size) {
                            itemIndex = 0
                        }
                        currentItem = items[itemIndex] as String
                    } catch (e: Exception) {
                        currentItem = items[0] as String
                    }
                }
            } catch (e: Exception) {}

            if (currentItem.isNullOrEmpty()) {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
                return
            }

            val bannerImageView = bannerView.findViewById<ImageView>(R.id.imgsmallbanner)

            // Set image resource
            try {
                bannerImageView.setImageResource(bannerImages[imageIndex])
            } catch (e: Exception) {
                bannerImageView.setImageResource(bannerImages[0])
            }

            imageIndex++
            try {
                if (imageIndex >= bannerImages.size) {
                    imageIndex = 0
                }
            } catch (e: Exception) {
                imageIndex = 0
            }

            bannerImageView.setOnClickListener(View.OnClickListener {
                MyAppIsland.appHelper.openUrlInBrowser(context, currentItem, isQueueScreenOpen)

                try {
                    // The link list captured at show time is used here, not a fresh one, so later
                    // changes to the helper's links are not seen by this listener.
                    if (items != null && items.size >= 1) {
                        try {
                            itemIndex++
                            if (itemIndex >= items.size) {
                                itemIndex = 0
                            }
                        } catch (e: Exception) {
                            itemIndex = 0
                        }

                        try {
                            currentItem = items[itemIndex] as String
                        } catch (e: Exception) {
                            currentItem = items[0] as String
                        }
                    }
                } catch (e: Exception) {}
            })
        } catch (e: Exception) {
            try {
                frameLayout.visibility = View.INVISIBLE
                relativeLayout.visibility = View.GONE
            } catch (ignored: Exception) {}
        }
    }
}
