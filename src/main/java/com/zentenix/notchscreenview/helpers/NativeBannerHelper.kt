/*
 * Fills a two-part ad slot (an outer RelativeLayout and an inner FrameLayout) with either a
 * Facebook native banner or a local image banner. loadAd runs the hide-or-show checks, shows a
 * shimmer placeholder and requests the Facebook ad. Its listener passes a loaded ad to populateAd
 * or, on error, falls back to the advance helper or to showBannerAd. showBannerAd rotates through
 * a fixed drawable table and the app's primary item list, using indexes kept in the singleton, so
 * the rotation carries across every call.
 */
package com.zentenix.notchscreenview.helpers

import com.zentenix.notchscreenviex.helpers.MyAppIsland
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
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.zentenix.notchscreenview.utils.AppSettings
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import io.supercharge.shimmerlayout.ShimmerLayout
import app.nativead.NativeBannerHelper as NativeAdvanceHelper

/**
 * As an object, its current item and both rotation indexes are shared by every caller in the
 * process.
 */
object NativeBannerHelper {

    /**
     * Reset to null at the start of each showBannerAd call and advanced by banner clicks; the
     * click listener reads it at click time, so a later call for another slot changes what an
     * earlier banner logs.
     */
    private var currentItem: String? = ""

    /**
     * Loads and displays a native-style Facebook banner ad inside the provided layout containers.
     *
     * This helper manages:
     * - Premium / non-premium ad configuration checks
     * - Dark / Light theme handling
     * - Shimmer loading placeholder
     * - Native Ad binding
     * - Fallback to Advance Native / Banner if Facebook fails
     */
    @JvmStatic
    fun loadAd(
        activity: Activity,
        rlTop: RelativeLayout,
        llBottom: FrameLayout,
        adLayout: NativeAdLayout,
        rlTopOfAdvance: RelativeLayout? = null,
        llBottomOfAdvance: FrameLayout? = null,
        isDarkThemeParam: Boolean? = null,
    ) {

        // Any exception during setup ends the call with no further view changes, so the slot keeps
        // whatever visibility was set up to that point.
        try {
            // Block global activity if required
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                rlTop.visibility = View.GONE
                return
            }

            // Premium or remote ads disabled
            if (MyAppIsland.appHelper.isNotPremiumConfigured()) {
                rlTop.visibility = View.GONE
                return
            }

            // Unsupported device
            if (!DeviceHelper.isNetworkAvailable(activity)) {
                rlTop.visibility = View.GONE
                return
            }

            // Theme handling
            val isDarkTheme =
                MyAppIsland.appHelper.darkThemeValue ?: SharedPrefer.isCurrentThemeDark(activity)
            // An explicit isDarkThemeParam wins, then the app-wide value, then the stored
            // preference; for example, a false param with a true app value gives the light
            // layouts.
            val isDarkThemeFinal = isDarkThemeParam ?: isDarkTheme

            rlTop.visibility = View.VISIBLE
            llBottom.visibility = View.VISIBLE

            // A null instance, null details or an empty id all take the fallback path below.
            val fbNativeBanner = MyAppIsland.appHelper.instance?.appDetails?.fbnativebanner

            // if banner not available
            if (fbNativeBanner.isNullOrEmpty()) {
                // The advance helper is used only when both advance containers were passed and
                // isAdsNotShown holds, and rlTop is hidden so only the advance slot shows;
                // otherwise llBottom gets the type 2 local banner (126 dp, with margins).
                if (MyAppIsland.appHelper.isAdsNotShown() && rlTopOfAdvance != null && llBottomOfAdvance != null) {
                    rlTop.visibility = View.GONE
                    NativeAdvanceHelper.showBanner(
                        activity,
                        rlTopOfAdvance,
                        llBottomOfAdvance,
                        true,
                        isDarkThemeFinal
                    )
                } else {
                    showBannerAd(activity, rlTop, llBottom, 2)
                }
                return
            }

            val mNativeBannerAd: NativeBannerAd?

            // Inflate placeholder view
            val placeholderLayout = LayoutInflater.from(activity).inflate(
                if (!isDarkThemeFinal) R.layout.item_loader_nativebox_light
                else R.layout.item_loader_nativebox_dark, llBottom, false
            )
            val shimmerView: ShimmerLayout =
                placeholderLayout.findViewById(R.id.shimmer_view_container)
            shimmerView.startShimmerAnimation()
            // The placeholder is added rather than swapped in, so it stays in llBottom and is only
            // hidden later; the showBannerAd fallback removes it through removeAllViews.
            llBottom.addView(placeholderLayout)
            llBottom.setBackground(
                getDrawable(
                    activity, if (!isDarkThemeFinal) R.drawable.bg_fb_border_light
                    else R.drawable.bg_fb_border_dark
                )
            )

            // A new NativeBannerAd is built on every call, and the listener below captures it
            // along with the views and the resolved theme.
            mNativeBannerAd = NativeBannerAd(activity, fbNativeBanner)

            val nativeAdListener: NativeAdListener = object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {}
                // On error the shimmer and placeholder are hidden, then the same fallback choice
                // is made as for a missing id, so both cases end in the same layout.
                override fun onError(ad: Ad?, adError: AdError) {
                    shimmerView.stopShimmerAnimation()
                    shimmerView.visibility = View.GONE
                    placeholderLayout.visibility = View.GONE
                    if (MyAppIsland.appHelper.isAdsNotShown() && rlTopOfAdvance != null && llBottomOfAdvance != null) {
                        rlTop.visibility = View.GONE
                        NativeAdvanceHelper.showBanner(
                            activity,
                            rlTopOfAdvance,
                            llBottomOfAdvance,
                            true,
                            isDarkThemeFinal
                        )
                    } else {
                        showBannerAd(activity, rlTop, llBottom, 2)
                    }
                }


                override fun onAdLoaded(ad: Ad?) {
                    shimmerView.stopShimmerAnimation()
                    shimmerView.visibility = View.GONE
                    placeholderLayout.visibility = View.GONE
                    // Callbacks for any ad other than the one this call created are ignored, so
                    // populateAd only binds the matching instance.
                    if (mNativeBannerAd == null || mNativeBannerAd != ad) {
                        return
                    }
                    // Iklan berhasil dimuat, tampilkan ke pengguna
                    rlTop.visibility = View.VISIBLE
                    // Binding happens only after a successful load, and rlTop is made visible
                    // again first.
                    populateAd(
                        activity, mNativeBannerAd, adLayout, isDarkThemeFinal
                    )
                }

                override fun onAdClicked(ad: Ad?) {}
                override fun onLoggingImpression(ad: Ad?) {}
            }

            // buildLoadAdConfig berfungsi untuk membuat objek NativeAdBase.NativeLoadAdConfigBuilder.
            // Kemudian NativeLoadAdConfigBuilder.withAdListener berfungsi untuk mengatur Iklan Lalu Mendengarkan callback acara yang berhubungan dengan iklan
            // Menyiapkan objek NativeAdBase.NativeLoadAdConfig
            val loadAdConfig: NativeAdBase.NativeLoadAdConfig =
                mNativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()

            // Initiate a request to load an ad
            mNativeBannerAd.loadAd(loadAdConfig)
        } catch (e: Exception) {
        }
    }

    /**
     * Shows a local image banner. Banner type 2 and 3 use a taller frame;
     * types 1 and 3 are shown without margin.
     */
    @JvmStatic
    fun showBannerAd(
        activity: Activity,
        rl_top: RelativeLayout,
        frameLayout: FrameLayout,
        bannerType: Int = 1
    ) {
        // Repeats loadAd's feature check because this public method can also be reached without
        // going through loadAd.
        try {
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                rl_top.visibility = View.GONE
                return
            }
            // Without network the frame becomes INVISIBLE, keeping its space, while rl_top becomes
            // GONE.
            if(!DeviceHelper.isNetworkAvailable(activity)){
                frameLayout.visibility = View.INVISIBLE
                rl_top.visibility = View.GONE
                return
            }
            // Clearing first removes any earlier banner or loadAd's shimmer placeholder, so
            // repeated calls don't stack views.
            frameLayout.removeAllViews()
            frameLayout.visibility = View.VISIBLE
            rl_top.visibility = View.VISIBLE

            // Heights are in dp: 145 for type 3, 126 for type 2, and 120 for type 1 or any other
            // value.
            var frameLayoutHeight = 120
            when (bannerType) {
                3 -> {
                    frameLayoutHeight = 145
                }

                2 -> {
                    frameLayoutHeight = 126
                }
            }
            val scale = activity.resources.displayMetrics.density
            // Converts dp to pixels and truncates; for example, type 2 at density 3.0 gives 126 ×
            // 3 = 378 px, with a margin of 8 × 3 = 24 px.
            frameLayoutHeight = (frameLayoutHeight * scale).toInt()
            var banner_margin_size = (8 * scale).toInt()
            // Only types 1 and 3 sit flush; every other type, including the type 2 used by loadAd,
            // keeps the margin on all four sides.
            if (bannerType == 1 || bannerType == 3) {
                banner_margin_size = 0
            }


            val inflater = activity.layoutInflater
            // With a null root the view is inflated detached, so its size comes from the
            // FrameLayout.LayoutParams below: full width and the computed height.
            val inflatedView = inflater.inflate(R.layout.nativebannerforqlayout, null, true)
            frameLayout.addView(
                inflatedView,
                FrameLayout.LayoutParams(-1, frameLayoutHeight)
            )

            // Set Margin
            val params = RelativeLayout.LayoutParams(-1, -2)
            // Replaces rl_top's layout params with full width, wrapped height and the margin
            // computed above.
            params.setMargins(
                banner_margin_size,
                banner_margin_size,
                banner_margin_size,
                banner_margin_size
            )
            rl_top.setLayoutParams(params)

            // Update Image
            currentItem = null
            // itemIndex is only wrapped here, never advanced, so without clicks every call shows
            // the same item; for example, a list of 3 with itemIndex 5 resets to 0 and picks
            // items[0].
            val items = MyAppIsland.appHelper.getPrimaryItemList()
            if (items != null) {
                try {
                    if (items.size >= 1) {
                        try {
                            if (itemIndex >= items.size) {
                                itemIndex = 0
                            }
                            currentItem = items[itemIndex]
                        } catch (e: java.lang.Exception) {
                            currentItem = items[0]
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // no action
                }
            }

            // The banner is shown only for a non-empty item; the picture advances on every call,
            // while the item advances only on clicks.
            if (currentItem != null && !TextUtils.isEmpty(currentItem)) {
                val imageBanner = inflatedView.findViewById<ImageView>(R.id.imgsmallbanner)
                try {
                    imageBanner.setImageResource(bannerImages[imageIndex])
                } catch (e: java.lang.Exception) {
                    imageBanner.setImageResource(bannerImages[0])
                }
                // Wraps at the table size: with 16 entries, index 15 is shown, becomes 16, and
                // resets to 0 for the next call.
                imageIndex += 1
                try {
                    if (imageIndex >= bannerImages.size) {
                        imageIndex = 0
                    }
                } catch (e: java.lang.Exception) {
                    imageIndex = 0
                }

                // Click-Listener
                imageBanner.setOnClickListener { // action
                    // Logs the item current at click time, then moves to the next one for later
                    // calls without changing the displayed image; for example, three items with
                    // itemIndex 2 wrap back to 0.
                    MyAppIsland.appHelper.logBannerClick(activity, currentItem)
                    try {
                        // Uses the list captured when this banner was built, not a list fetched
                        // again at click time.
                        if (items != null && items.size >= 1) {
                            try {
                                itemIndex += 1
                                if (itemIndex >= items.size) {
                                    itemIndex = 0
                                }
                            } catch (e: java.lang.Exception) {
                                itemIndex = 0
                            }
                            try {
                                currentItem = items[itemIndex]
                            } catch (e2: java.lang.Exception) {
                                currentItem = items[0]
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // no action
                    }
                }
            } else {
                // With no usable item the slot collapses the same way as in the no-network case.
                frameLayout.visibility = View.INVISIBLE
                rl_top.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            // Any failure while building leaves the slot hidden in that same way.
            try {
                frameLayout.visibility = View.INVISIBLE
                rl_top.visibility = View.GONE
            } catch (ex: java.lang.Exception) {
            }
        }
    }


    /**
     * Binds a Facebook NativeBannerAd to a custom native ad layout.
     *
     * This method inflates a Facebook ad layout, maps all native components
     * (title, social context, call-to-action, ad icon, choices) to the ad data,
     * applies theme-based colors, and registers views for click handling.
     */
    private fun populateAd(
        activity: Activity,
        mNativeBannerAd: NativeBannerAd,
        mNativeAdLayout: NativeAdLayout,
        isDarkThemeValue: Boolean
    ) {
        try {
            // Clears any earlier view registration on this ad before a new layout is bound to it.
            mNativeBannerAd.unregisterView()

            val adView: View
            // Inflated against mNativeAdLayout for its layout params but not attached, then added
            // explicitly; the cast requires the layout's root to be a LinearLayout.
            adView = LayoutInflater.from(activity).inflate(
                R.layout.layout_banner_ad_fab,
                mNativeAdLayout,
                false
            ) as LinearLayout

            mNativeAdLayout.addView(adView)

            // Menambahkan adChoicesContainer
            val adChoicesContainer =
                adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
            val adOptionsView =
                AdOptionsView(activity, mNativeBannerAd, mNativeAdLayout)
            // The container is emptied first, so it holds only this ad's options view.
            adChoicesContainer.run {
                removeAllViews()
                addView(adOptionsView, 0)
            }

            // Mengambil informasi tampilan iklan
            val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
            val nativeAdSocialContext =
                adView.findViewById<TextView>(R.id.native_ad_social_context)
            val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
            val nativeAdIconView = adView.findViewById<MediaView>(R.id.native_icon_view)
            val nativeAdCallToAction =
                adView.findViewById<Button>(R.id.native_ad_call_to_action)

            nativeAdTitle.setTextColor(getColor(activity, if (!isDarkThemeValue) R.color.black else R.color.white))
            nativeAdSocialContext.setTextColor(getColor(activity, if (!isDarkThemeValue) R.color.black_50 else R.color.white_50))

            // Menetapkan data untuk layanan iklan
            nativeAdCallToAction.setText(mNativeBannerAd.getAdCallToAction())
            // INVISIBLE rather than GONE keeps the button's space when there is no call to action.
            nativeAdCallToAction.setVisibility(
                if (mNativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            )
            nativeAdTitle.setText(mNativeBannerAd.getAdvertiserName())
            nativeAdSocialContext.setText(mNativeBannerAd.getAdSocialContext())
            sponsoredLabel.setText(mNativeBannerAd.getSponsoredTranslation())

            // Mendaftarkan tampilan ke NativeBannerAd untuk interaksi (menangani "klik")
            // Call To Action menangani panggilan tindakan (call-to-action)
            // Title untuk "judul"
            val clickableViews: MutableList<View> = ArrayList()
            // Only the title and the call-to-action button are clickable; the icon is passed
            // separately as the ad's icon view.
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            // Links adView, the icon MediaView and the click list to this ad; the unregisterView
            // call at the top undoes this when the ad is bound again.
            mNativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews
            )
        } catch (e: Exception) {
        }
    }

    // attribute
    private var imageIndex = 0
    /**
     * Position in the primary item list, shared by all banners, advanced only by clicks and
     * wrapped against the current list size.
     */
    private var itemIndex = 0

    /**
     * Drawables that showBannerAd displays one per call, cycling through them with imageIndex.
     */
    private val bannerImages = intArrayOf(
        R.drawable.crzop_india_native, R.drawable.crzop_match_banner,
        R.drawable.lite_que_daily_native, R.drawable.play_queue_now,
        R.drawable.crzop_native_team, R.drawable.mega_native_coin,
        R.drawable.gzop_now_banner, R.drawable.crzop_commentary,
        R.drawable.crzop_ballbyball, R.drawable.gzop_car_nbanner,
        R.drawable.crzop_latest_banner, R.drawable.crzop_match_banner,
        R.drawable.gzop_watermelon, R.drawable.crzop_banner_update,
        R.drawable.small_ppk, R.drawable.gzop_banner_game
    )
}
