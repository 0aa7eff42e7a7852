/*
 * Fills an ad slot in an Activity with one of three things: a native banner ad, a banner drawn by
 * NativeBannerHelper, or a local image banner. loadBannerAd shows a shimmer placeholder and
 * requests a NativeBannerAd for the configured fbnativebanner ID. When the ad loads it is drawn
 * through renderNativeAd and inflateAdView; when it fails, or no ID is set, control passes to
 * NativeBannerHelper.showBanner or to showImageBanner. showImageBanner draws a drawable from
 * bannerImages that opens the current entry of MyAppIsland.moreAppsList. The object is a
 * singleton, so its rotation state carries across calls and activities, and every exception is
 * caught and dropped.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.nativead.NativeBannerHelper
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import io.supercharge.shimmerlayout.ShimmerLayout

object AdBannerHelper2 {
    /**
     * Index into bannerImages for the next image banner; it is advanced after each image is shown
     * and wrapped to 0 when it reaches the array size, so after the 16th image the rotation starts
     * again at 0.
     */
    private var currentIndex = 0
    /**
     * Position in MyAppIsland.moreAppsList of the entry the image banner opens; it is reset to 0
     * when it is at or past the list size, which also covers a list that shrank between calls.
     */
    private var currentPosition = 0
    /**
     * Entry handed to MyAppIsland.openAdLink on click; while it is empty, showImageBanner hides
     * the slot instead of drawing an image.
     */
    private var currentItem = ""

    /**
     * Drawables shown in order by showImageBanner; crzop_match_banner appears twice, so one cycle
     * is 16 images with that one shown twice.
     */
    private val bannerImages: IntArray = intArrayOf(
        R.drawable.crzop_india_native,
        R.drawable.crzop_match_banner,
        R.drawable.lite_que_daily_native,
        R.drawable.play_queue_now,
        R.drawable.crzop_native_team,
        R.drawable.mega_native_coin,
        R.drawable.gzop_now_banner,
        R.drawable.crzop_commentary,
        R.drawable.crzop_ballbyball,
        R.drawable.gzop_car_nbanner,
        R.drawable.crzop_latest_banner,
        R.drawable.crzop_match_banner,
        R.drawable.gzop_watermelon,
        R.drawable.crzop_banner_update,
        R.drawable.small_ppk,
        R.drawable.gzop_banner_game
    )

    @JvmStatic
    fun getCurrentPosition(): Int {
        return currentPosition
    }

    @JvmStatic
    fun getCurrentItem(): String {
        return currentItem
    }

    /**
     * Forwards to the instance method inflateAdView; in this file it is called only from
     * onAdLoaded, which passes this same object as the helper.
     */
    @JvmStatic
    fun renderNativeAd(
        adBannerHelper: AdBannerHelper2,
        activity: Activity,
        nativeBannerAd: NativeBannerAd,
        nativeBannerLayout: NativeAdLayout,
        isDarkMode: Boolean
    ) {
        adBannerHelper.inflateAdView(activity, nativeBannerAd, nativeBannerLayout, isDarkMode)
    }

    @JvmStatic
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    @JvmStatic
    fun setCurrentItem(item: String) {
        currentItem = item
    }

    /**
     * relativeLayout is the outer container and frameLayout holds the placeholder or image banner,
     * while nvLayoutAdvance receives a loaded native ad. v1No and sAdFrame2No are the targets for
     * NativeBannerHelper.showBanner and must both be non-null for that path to be taken. A null
     * isDarkModeNo means the theme is worked out below.
     */
    @JvmStatic
    fun loadBannerAd(
        activity: Activity,
        relativeLayout: RelativeLayout,
        frameLayout: FrameLayout,
        nvLayoutAdvance: NativeAdLayout,
        v1No: RelativeLayout? = null,
        sAdFrame2No: FrameLayout? = null,
        isDarkModeNo: Boolean? = null
    ) {
        try {
            // Each of these three early exits hides the whole container and loads nothing: a
            // feature enabled in AppSettings, missing app data, or no network.
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                relativeLayout.setVisibility(View.GONE)
                return
            }
            val instance2 = MyAppIsland
            if (instance2.isAppDataMissing) {
                relativeLayout.setVisibility(View.GONE)
                return
            }
            if (!NetworkUtils.isNetworkConnected(activity)) {
                relativeLayout.setVisibility(View.GONE)
                return
            }
            // The theme is chosen in this order: the isDarkModeNo argument, then
            // MyAppIsland.darkThemeFlag, then the stored theme. For example, a null argument with
            // darkThemeFlag false gives the light layouts even if the stored theme is dark.
            val isDarkTheme = instance2.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(activity)
            val darkModeNo = isDarkModeNo ?: isDarkTheme
            relativeLayout.setVisibility(View.VISIBLE)
            frameLayout.setVisibility(View.VISIBLE)
            val appInstance = instance2.appInstance
            val nativeBannerID = appInstance?.appDetails?.fbnativebanner

            // Check if Banner ID exists
            if (nativeBannerID != null && !TextUtils.isEmpty(nativeBannerID)) {
                // The placeholder is inflated without attaching so that it can be added here and
                // later hidden by the listener through the captured reference.
                val inflate: View? = LayoutInflater.from(activity).inflate(
                    if (!darkModeNo) {
                        R.layout.item_loader_nativebox_light
                    } else {
                        R.layout.item_loader_nativebox_dark
                    },
                    frameLayout,
                    false
                )
                // If the layout lacks shimmer_view_container, the !! throws into the outer catch
                // after both layouts were made visible, so no ad is requested.
                val shimmerViewContainer = inflate?.findViewById<ShimmerLayout>(R.id.shimmer_view_container)!!
                shimmerViewContainer.startShimmerAnimation()
                frameLayout.addView(inflate)
                frameLayout.setBackground(
                    ContextCompat.getDrawable(
                        activity,
                        if (!darkModeNo) {
                            R.drawable.bg_fb_border_light
                        } else {
                            R.drawable.bg_fb_border_dark
                        }
                    )
                )

                // Create the Ad object
                val nativeBannerAd = NativeBannerAd(activity, nativeBannerID)

                // The callbacks run after loadBannerAd has returned, so the outer try does not
                // cover them; they reach the views only through the captured references.
                val nativeAdListener: NativeAdListener = object : NativeAdListener {
                    override fun onMediaDownloaded(p0: Ad?) {
                    }

                    override fun onLoggingImpression(p0: Ad?) {
                    }

                    // Hides the placeholder first. It then prefers NativeBannerHelper, hiding
                    // relativeLayout, when adsEnabledFlag is set and both alternate views were
                    // given; otherwise it draws an image banner of type 2.
                    override fun onError(ad: Ad?, adError: AdError) {
                        shimmerViewContainer.stopShimmerAnimation()
                        shimmerViewContainer.setVisibility(View.GONE)
                        inflate?.setVisibility(View.GONE)
                        if (MyAppIsland.adsEnabledFlag && v1No != null && sAdFrame2No != null) {
                            relativeLayout.setVisibility(View.GONE)
                            NativeBannerHelper.showBanner(
                                activity,
                                v1No,
                                sAdFrame2No,
                                true,
                                darkModeNo
                            )
                            return
                        }
                        showImageBanner(
                            activity,
                            relativeLayout,
                            frameLayout,
                            2
                        )
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        shimmerViewContainer.stopShimmerAnimation()
                        shimmerViewContainer.setVisibility(View.GONE)
                        inflate?.setVisibility(View.GONE)
                        // Ignores a callback for any ad other than the one requested in this call.
                        if (nativeBannerAd == null || nativeBannerAd !== ad) {
                            return
                        }
                        // The container is made visible again, and the ad is drawn into
                        // nvLayoutAdvance, not into frameLayout.
                        relativeLayout.setVisibility(View.VISIBLE)
                        renderNativeAd(
                            AdBannerHelper2,
                            activity,
                            nativeBannerAd,
                            nvLayoutAdvance,
                            darkModeNo
                        )
                    }

                    override fun onAdClicked(p0: Ad?) {
                    }
                }
                // The load is asynchronous, and the return keeps the no-ID fallback below from
                // also running.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build())
                return
            }

            // If no Banner ID exists
            if (instance2.adsEnabledFlag && v1No != null && sAdFrame2No != null) {
                relativeLayout.setVisibility(View.GONE)
                NativeBannerHelper.showBanner(
                    activity,
                    v1No,
                    sAdFrame2No,
                    true,
                    darkModeNo
                )
            } else {
                showImageBanner(
                    activity,
                    relativeLayout,
                    frameLayout,
                    2
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * type sets the banner height and the container margin: 1 gives 120dp with no margin, 2 gives
     * 126dp with 8dp, 3 gives 145dp with no margin, and any other value gives 120dp with 8dp. For
     * example, type 2 at density 2.0 gives a height of 252px and a margin of 16px.
     */
    @JvmStatic
    fun showImageBanner(
        activity: Activity,
        relativeLayout: RelativeLayout,
        frameLayout: FrameLayout,
        type: Int = 1
    ) {
        try {
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                relativeLayout.setVisibility(View.GONE)
                return
            }
            // With no network, frameLayout becomes INVISIBLE, which keeps its space, while the
            // outer container is removed from layout with GONE.
            if (!NetworkUtils.isNetworkConnected(activity)) {
                frameLayout.setVisibility(View.INVISIBLE)
                relativeLayout.setVisibility(View.GONE)
                return
            }
            // Clears the shimmer placeholder or an earlier banner so that repeated calls do not
            // stack views.
            frameLayout.removeAllViews()
            frameLayout.setVisibility(View.VISIBLE)
            relativeLayout.setVisibility(View.VISIBLE)
            val density = activity.getResources().getDisplayMetrics().density
            val defaultMargin = (120 * density).toInt()
            val mediumMargin = (126 * density).toInt()
            val largeMargin = (145 * density).toInt()
            var frameHeight = defaultMargin // Default size

            // Change height based on layout type
            if (type == 2) {
                frameHeight = mediumMargin
            } else if (type == 3) {
                frameHeight = largeMargin
            }
            var marginSize = (8 * density).toInt()
            if (type == 1 || type == 3) {
                marginSize = 0
            }

            // Inflate the banner layout
            val inflate =
                activity.getLayoutInflater().inflate(R.layout.nativebannerforqlayout, null, true)
            // With a null root the inflated view gets no layout params, so it is added here at
            // full width (-1) and the height chosen above.
            frameLayout.addView(
                inflate,
                FrameLayout.LayoutParams(-1, frameHeight)
            )

            // Set margins for the container
            val layoutParams = RelativeLayout.LayoutParams(-1, -2)
            layoutParams.setMargins(marginSize, marginSize, marginSize, marginSize)
            relativeLayout.setLayoutParams(layoutParams)
            val arrayList = MyAppIsland.moreAppsList

            // Determine which item the banner opens
            if (arrayList != null) {
                try {
                    if (arrayList.size >= 1) {
                        try {
                            if (currentPosition >= arrayList.size) {
                                currentPosition = 0
                            }
                            currentItem = arrayList.get(currentPosition)
                        } catch (e: Exception) {
                            currentItem = arrayList.get(0)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Load banner image
            if (!TextUtils.isEmpty(currentItem)) {
                val imageView = inflate.findViewById<ImageView>(R.id.imgsmallbanner)!!
                try {
                    // Shows the image at currentIndex and then advances the index; with
                    // currentIndex 15 it shows the last image and wraps to 0.
                    imageView.setImageResource(bannerImages[currentIndex])
                } catch (e: Exception) {
                    imageView.setImageResource(bannerImages[0])
                }
                currentIndex++
                try {
                    if (currentIndex >= bannerImages.size) {
                        currentIndex = 0
                    }
                } catch (e: Exception) {
                    currentIndex = 0
                }
                // Each click opens the current entry and then moves to the next one; the image
                // itself changes only on the next showImageBanner call.
                imageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The entry is read at click time from shared state, so it reflects any
                        // advance made by another banner since this one was drawn.
                        MyAppIsland.openAdLink(activity, getCurrentItem())
                        try {
                            if (arrayList != null && arrayList.size >= 1) {
                                // Move to next item
                                try {
                                    // For example, with a list of 3 and position 2, the position
                                    // becomes 3, wraps to 0, and the next click opens the first
                                    // entry.
                                    setCurrentPosition(getCurrentPosition() + 1)
                                    if (getCurrentPosition() >= arrayList.size) {
                                        setCurrentPosition(0)
                                    }
                                } catch (e: Exception) {
                                    setCurrentPosition(0)
                                }
                                try {
                                    setCurrentItem(arrayList.get(getCurrentPosition()))
                                } catch (e: Exception) {
                                    setCurrentItem(arrayList.get(0))
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
                return
            }
            // Reached only when there is no entry to open, so the slot is hidden rather than shown
            // empty.
            frameLayout.setVisibility(View.INVISIBLE)
            relativeLayout.setVisibility(View.GONE)
        } catch (e: Exception) {
            // Any failure hides the slot, and a failure while hiding is dropped.
            try {
                frameLayout.setVisibility(View.INVISIBLE)
                relativeLayout.setVisibility(View.GONE)
            } catch (e2: Exception) {
            }
        }
    }

    /**
     * unregisterView clears any earlier binding before the ad is attached to a new view. The
     * inflated layout must have a LinearLayout root, and layout2 must be non-null; otherwise the
     * !! or the cast throws and the catch drops it. The AdOptionsView goes in at index 0 of an
     * emptied ad_choices_container.
     */
    fun inflateAdView(
        activity: Activity?,
        nativeBannerAd: NativeBannerAd,
        layout2: NativeAdLayout?,
        isDarkMode: Boolean
    ) {
        try {
            nativeBannerAd.unregisterView()
            val inflate =
                LayoutInflater.from(activity).inflate(R.layout.layout_banner_ad_fab, layout2, false)
            val linearLayout = inflate as LinearLayout
            layout2!!.addView(linearLayout)

            // Setup the ad choices (information about the ad)
            val findViewById = linearLayout.findViewById<RelativeLayout>(R.id.ad_choices_container)!!
            val adOptionsView = AdOptionsView(activity, nativeBannerAd, layout2)
            findViewById.removeAllViews()
            findViewById.addView(adOptionsView, 0)

            // Set texts and views for ad
            val nativeAdTitle = linearLayout.findViewById<TextView>(R.id.native_ad_title)!!
            val nativeAdSocialContext = linearLayout.findViewById<TextView>(R.id.native_ad_social_context)!!
            val nativeAdSponsored = linearLayout.findViewById<TextView>(R.id.native_ad_sponsored_label)!!
            val nativeAdIconView = linearLayout.findViewById<MediaView>(R.id.native_icon_view)!!
            val nativeAdCallToAction = linearLayout.findViewById<Button>(R.id.native_ad_call_to_action)!!

            // Set colors based on theme
            nativeAdTitle.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    if (!isDarkMode) R.color.black else R.color.white
                )
            )
            nativeAdSocialContext.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    if (!isDarkMode) R.color.black_50 else R.color.white_50
                )
            )
            nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction())
            // 4 is INVISIBLE and 0 is VISIBLE, so an ad without a call to action keeps the
            // button's space but shows nothing there.
            nativeAdCallToAction.setVisibility(if (!nativeBannerAd.hasCallToAction()) 4 else 0)
            nativeAdTitle.setText(nativeBannerAd.getAdvertiserName())
            nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext())
            nativeAdSponsored.setText(nativeBannerAd.getSponsoredTranslation())

            // Register clickable areas
            val clickableViews: MutableList<View> =
                ArrayList()
            // Only the title and the call-to-action button are registered as clickable; the
            // MediaView is passed separately as the icon view.
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            nativeBannerAd.registerViewForInteraction(
                linearLayout,
                nativeAdIconView,
                clickableViews
            )
        } catch (e: Exception) {
        }
    }
}
