/*
 * Shows a banner in a pair of views, an outer RelativeLayout and an inner FrameLayout. The banner
 * is either a rotating built-in image that opens a link from MyAppIsland.offerList, or a
 * com.facebook.ads AdView when the app details turn ads on. loadAdBanner is the entry for the
 * network banner. When it has no banner id, or the load fails, it hands off to
 * AdLayoutHelper.loadBanner or falls back to showBottomBanner. The two image methods share
 * imageIndex, listIndex and currentItem in this singleton, so calls from any screen advance one
 * rotation.
 */
package com.zentenix.notchscreenviex.helpers

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.nativead.AdLayoutHelper
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

object AdBannerHelper {

    /**
     * Seven drawables picked by imageIndex; each shown banner takes the next one, wrapping from
     * the last back to the first.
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
     * Position in bannerImages for the next banner; it moves once per displayed banner, not per
     * click.
     */
    private var imageIndex = 0
    /**
     * Position in the offer list; only clicks advance it, and it resets to 0 on reaching the list
     * size, so a list of 3 goes 0, 1, 2, 0.
     */
    private var listIndex = 0
    /**
     * Link opened on click, kept across calls; if offerList is null or empty it keeps whatever an
     * earlier call stored, and the initial empty string counts as no link, which hides the banner.
     */
    private var currentItem: String? = ""

    /**
     * Draws a fixed 320 by 50 dp image banner; openExternal is only passed on to openUrlInBrowser
     * when the image is clicked.
     */
    @JvmStatic
    fun showSmallBanner(context: Context, adLayout: RelativeLayout, nativeFrame: FrameLayout, openExternal: Boolean) {
        try {
            // When this returns true only the outer layout is hidden; nativeFrame keeps its
            // visibility and children.
            if (AppSettings.isAnyFeatureEnabled(context)) {
                adLayout.visibility = View.GONE
                return
            }

            // Offline: INVISIBLE keeps the frame's space in layout, while GONE drops the outer
            // layout entirely.
            if (!NetworkUtils.isNetworkConnected(context)) {
                nativeFrame.visibility = View.INVISIBLE
                adLayout.visibility = View.GONE
                return
            }

            // Clearing first makes a repeated call replace the previous banner instead of stacking
            // a second one.
            nativeFrame.removeAllViews()
            nativeFrame.visibility = View.VISIBLE
            adLayout.visibility = View.VISIBLE

            val density = context.resources.displayMetrics.density
            // dp to pixels: at density 2.0 this gives 100 px high and 640 px wide; toInt drops any
            // fraction.
            val bannerHeight = (50 * density).toInt()
            val bannerWidth = (320 * density).toInt()

            val bannerView = LayoutInflater.from(context).inflate(R.layout.smallbannerforqlayout, null, false)
            nativeFrame.addView(bannerView, FrameLayout.LayoutParams(bannerWidth, bannerHeight))

            val offers = MyAppIsland.offerList
            try {
                // Clamps listIndex if the list shrank since the last click, so index 4 with 3
                // offers restarts at 0; a failed cast falls back to the first entry.
                if (offers != null && offers.size >= 1) {
                    try { if (listIndex >= offers.size) listIndex = 0; currentItem = offers[listIndex] as String? } catch (e: java.lang.Exception) { currentItem = offers[0] as String? }
                }
            } catch (e: java.lang.Exception) {}

            if (currentItem != null && !TextUtils.isEmpty(currentItem)) {
                val imageView = bannerView.findViewById<ImageView>(R.id.imgsmallbanner)!!
                // Rotate through the built-in banner images on each display
                try { imageView.setImageResource(bannerImages[imageIndex]) } catch (e: java.lang.Exception) { imageView.setImageResource(bannerImages[0]) }

                // With seven images, after index 6 is shown the index wraps to 0, so the eighth
                // call shows the first image again.
                imageIndex++
                try { if (imageIndex >= bannerImages.size) imageIndex = 0 } catch (e: java.lang.Exception) { imageIndex = 0 }

                // The listener keeps the offers read at this call and the shared currentItem. A
                // click opens the current link, then moves listIndex on, so the next call of
                // either show method picks the following offer.
                imageView.setOnClickListener {
                    MyAppIsland.openUrlInBrowser(context, currentItem, openExternal)
                    try {
                        val o = offers
                        if (o != null && o.size >= 1) {
                            try { listIndex++; if (listIndex >= o.size) listIndex = 0 } catch (e2: java.lang.Exception) { listIndex = 0 }
                            try { currentItem = o[listIndex] as String? } catch (e2: java.lang.Exception) { currentItem = o[0] as String? }
                        }
                    } catch (e: java.lang.Exception) {}
                }
            } else {
                // No link: both views are hidden, though the inflated view stays inside
                // nativeFrame.
                nativeFrame.visibility = View.INVISIBLE
                adLayout.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            // Any failure above, such as a missing imgsmallbanner view, ends with both views
            // hidden.
            try { nativeFrame.visibility = View.INVISIBLE; adLayout.visibility = View.GONE } catch (e2: java.lang.Exception) {}
        }
    }

    /**
     * Full-width 70 dp variant of showSmallBanner with the same offer and image rotation;
     * loadAdBanner uses it as its last fallback.
     */
    @JvmStatic
    fun showBottomBanner(context: Context, adLayout: RelativeLayout, nativeFrame: FrameLayout) {
        try {
            if (AppSettings.isAnyFeatureEnabled(context)) {
                adLayout.visibility = View.GONE
                return
            }

            if (!NetworkUtils.isNetworkConnected(context)) {
                nativeFrame.visibility = View.INVISIBLE
                adLayout.visibility = View.GONE
                return
            }

            nativeFrame.removeAllViews()
            nativeFrame.visibility = View.VISIBLE
            adLayout.visibility = View.VISIBLE

            val density = context.resources.displayMetrics.density
            // At density 3.0: height 210 px, side margins 21 px, top 24 px, bottom 15 px.
            val height = (70 * density).toInt()
            val margin = (7 * density).toInt()
            val topMargin = (8 * density).toInt()
            val bottomMargin = (5 * density).toInt()

            val bannerView = LayoutInflater.from(context).inflate(R.layout.smallbannerforqlayout, null, false)
            // -1 is MATCH_PARENT, so the banner spans the frame's width.
            nativeFrame.addView(bannerView, FrameLayout.LayoutParams(-1, height))

            val adParams = RelativeLayout.LayoutParams(-1, height).apply {
                setMargins(margin, topMargin, margin, bottomMargin)
            }
            val frameParams = RelativeLayout.LayoutParams(-1, height)

            // Both views get new RelativeLayout params, which replace any rules or margins they
            // had before.
            adLayout.layoutParams = adParams
            nativeFrame.layoutParams = frameParams

            val offers = MyAppIsland.offerList
            try {
                if (offers != null && offers.size >= 1) {
                    try { if (listIndex >= offers.size) listIndex = 0; currentItem = offers[listIndex] as String? } catch (e: java.lang.Exception) { currentItem = offers[0] as String? }
                }
            } catch (e: java.lang.Exception) {}

            if (currentItem != null && !TextUtils.isEmpty(currentItem)) {
                val imageView = bannerView.findViewById<ImageView>(R.id.imgsmallbanner)!!
                try { imageView.setImageResource(bannerImages[imageIndex]) } catch (e: java.lang.Exception) { imageView.setImageResource(bannerImages[0]) }

                imageIndex++
                try { if (imageIndex >= bannerImages.size) imageIndex = 0 } catch (e: java.lang.Exception) { imageIndex = 0 }

                imageView.setOnClickListener {
                    // Unlike showSmallBanner, no openExternal flag is passed here.
                    MyAppIsland.openUrlInBrowser(context, currentItem)
                    try {
                        val o = offers
                        if (o != null && o.size >= 1) {
                            try { listIndex++; if (listIndex >= o.size) listIndex = 0 } catch (e2: java.lang.Exception) { listIndex = 0 }
                            try { currentItem = o[listIndex] as String? } catch (e2: java.lang.Exception) { currentItem = o[0] as String? }
                        }
                    } catch (e: java.lang.Exception) {}
                }
            } else {
                nativeFrame.visibility = View.INVISIBLE
                adLayout.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            try { nativeFrame.visibility = View.INVISIBLE; adLayout.visibility = View.GONE } catch (e2: java.lang.Exception) {}
        }
    }

    /**
     * AdView children are collected before removeAllViews empties the frame, then each is
     * destroyed. A failing destroy is ignored so the rest still run.
     */
    private fun clearAdFrame(frame: FrameLayout) {
        val adViews = (0 until frame.childCount).map { frame.getChildAt(it) }.filterIsInstance<AdView>()
        frame.removeAllViews()
        for (adView in adViews) {
            try { adView.destroy() } catch (e: java.lang.Exception) {}
        }
    }

    /**
     * Loads a network banner into nativeFrame. It shows only when getAppDetails reports adstatus
     * "1" in any case, and either forceShow or MyAppIsland.isSingleAdMode is true.
     */
    @JvmStatic
    fun loadAdBanner(
        activity: Activity,
        adLayout: RelativeLayout,
        nativeFrame: FrameLayout,
        forceShow: Boolean,
        fallbackAdLayout: RelativeLayout? = null,
        fallbackNativeFrame: FrameLayout? = null,
        isDarkTheme: Boolean? = null
    ) {
        // The try covers the whole setup; an exception is swallowed and the views keep whatever
        // visibility they had reached.
        try {
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                adLayout.visibility = View.GONE
                return
            }

            // Without a connection or an app instance, only the outer layout is hidden.
            if (NetworkUtils.isNetworkConnected(activity) && MyAppIsland.getAppInstance() != null) {
                val darkFlag = MyAppIsland.darkThemeFlag
                val themeDark = darkFlag ?: SharedPrefer.isCurrentThemeDark(activity)
                // Theme precedence: the isDarkTheme argument, then MyAppIsland.darkThemeFlag, then
                // the stored preference; for example null, null and a stored true give dark.
                val isDark = isDarkTheme ?: themeDark

                val data = MyAppIsland.getAppInstance()!!.getAppDetails()
                if (data != null && data.adstatus != null && !TextUtils.isEmpty(data.adstatus) && data.adstatus.equals("1", ignoreCase = true)) {
                    if (!forceShow && !MyAppIsland.isSingleAdMode) {
                        nativeFrame.visibility = View.INVISIBLE
                        adLayout.visibility = View.GONE
                        return
                    }

                    adLayout.visibility = View.VISIBLE
                    val fbBanner = data.fbbanner

                    if (fbBanner != null && !TextUtils.isEmpty(fbBanner)) {
                        // The loader is inflated against nativeFrame only for its layout params,
                        // and it stays beside the ad until a callback hides it.
                        val loadingLayout = LayoutInflater.from(activity).inflate(
                            if (!isDark) R.layout.item_loader_banner_light else R.layout.item_loader_banner_dark,
                            nativeFrame, false
                        )
                        clearAdFrame(nativeFrame)
                        nativeFrame.addView(loadingLayout)

                        val fbAdView = AdView(activity, fbBanner, AdSize.BANNER_HEIGHT_50)
                        // Destroys the ad once it leaves the window, for example when a later
                        // clearAdFrame removes it; the listener unregisters itself first.
                        fbAdView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}
                            override fun onViewDetachedFromWindow(v: View) {
                                v.removeOnAttachStateChangeListener(this)
                                fbAdView.destroy()
                            }
                        })
                        nativeFrame.addView(fbAdView)

                        val adConfig = fbAdView.buildLoadAdConfig().withAdListener(object : AdListener {
                            // On a failed load, the fallback is chosen by isAdsEnabledFlag and by
                            // both fallback views being given; otherwise the same views get the
                            // image banner.
                            override fun onError(ad: Ad?, error: AdError?) {
                                loadingLayout?.visibility = View.GONE
                                if (MyAppIsland.isAdsEnabledFlag && fallbackAdLayout != null && fallbackNativeFrame != null) {
                                    adLayout.visibility = View.GONE
                                    AdLayoutHelper.loadBanner(activity, fallbackAdLayout, fallbackNativeFrame, isDark)
                                } else {
                                    // showBottomBanner clears nativeFrame, which also removes this
                                    // AdView from it.
                                    showBottomBanner(activity, adLayout, nativeFrame)
                                }
                            }

                            override fun onAdLoaded(ad: Ad?) {
                                nativeFrame.visibility = View.VISIBLE
                                adLayout.visibility = View.VISIBLE
                                loadingLayout?.visibility = View.GONE
                            }

                            override fun onAdClicked(ad: Ad?) {}
                            override fun onLoggingImpression(ad: Ad?) {}
                        }).build()

                        fbAdView.loadAd(adConfig)
                    } else {
                        // No banner id: the same fallback choice as in onError, made without
                        // trying a load.
                        if (MyAppIsland.isAdsEnabledFlag && fallbackAdLayout != null && fallbackNativeFrame != null) {
                            adLayout.visibility = View.GONE
                            AdLayoutHelper.loadBanner(activity, fallbackAdLayout, fallbackNativeFrame, isDark)
                        } else {
                            showBottomBanner(activity, adLayout, nativeFrame)
                        }
                    }
                } else {
                    nativeFrame.visibility = View.INVISIBLE
                    adLayout.visibility = View.GONE
                }
            } else {
                adLayout.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {}
    }
}
