/*
 * Shows Yandex native ads in a banner container and keeps a shared queue of preloaded ads so a
 * later banner can appear at once. preload fills adCache through PreloadListener, and the loading
 * flag stops a second preload from starting while one is pending. showBanner first takes a cached
 * ad and binds it into subFrame. Otherwise it shows a shimmer placeholder and starts a fresh load
 * whose BannerLoadListener binds the result into a pre-inflated view, or queues the ad if the
 * activity is gone. Both the cached and the loaded path then call preload to refill the queue.
 */
package app.nativead

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cache.AdViewCache
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdManager
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlin.jvm.internal.Ref
import androidx.core.view.ViewCompat

/**
 * As an object, adCache and loading are process-wide, so every screen calling showBanner or
 * preload shares one ad queue and one in-flight flag.
 */
object NativeAdBanner {

    /**
     * FIFO queue of loaded NativeAd objects: additions go to the end and takeAd removes from the
     * front, so the oldest ad is shown first.
     */
    val adCache = AdViewCache()
    /**
     * True only while a preload request is pending; preload refuses to start another while it is
     * set.
     */
    var loading = false
    /**
     * Not used by showBanner or preload. Each builds its own local loader, so no request
     * replaces another request's load listener.
     */
    var loader: NativeAdLoader? = null

    /**
     * Pops the oldest cached ad; any exception thrown by removeFirst becomes null, so callers
     * treat that failure exactly like an empty cache.
     */
    fun takeAd(): NativeAd? {
        return try { adCache.removeFirst() as NativeAd? } catch (_: Exception) { null }
    }

    /**
     * Starts at most one background load, and only when the cache is empty, so repeated calls
     * while an ad is queued or pending are no-ops.
     */
    fun preload(context: Context) {
        try {
            // When AppSettings.isAnyFeatureEnabled reports true, no ad is requested at all.
            if (AppSettings.isAnyFeatureEnabled(context)) return
            if (!NetworkUtils.isNetworkConnected(context)) return
            if(!MyAppIsland.isAppDataMissing) {
                // Refills only an empty cache: with one ad already queued, nothing is requested.
                if (loading || !adCache.isEmpty()) return
                // The ad unit id comes from the app details; a null or empty id ends the call
                // without touching loading.
                val adUnitId = MyAppIsland.appInstance?.appDetails?.yandexnative
                if (adUnitId.isNullOrEmpty()) return
                // Set before loadAd so a preload call made while this request is pending returns
                // early at the loading check.
                loading = true
                val loader = NativeAdLoader(context)
                loader.setNativeAdLoadListener(PreloadListener())
                loader.loadAd(
                    NativeAdRequestConfiguration.Builder(adUnitId)
                        .setShouldLoadImagesAutomatically(true).build()
                )
            }
        } catch (_: Exception) {
            // Clears the flag if starting the request threw, otherwise loading would stay true and
            // block every later preload.
            loading = false
        }
    }

    /**
     * Receives preload results; it never touches views, so it can finish after the requesting
     * screen is gone.
     */
    class PreloadListener : NativeAdLoadListener {
        override fun onAdLoaded(nativeAd: NativeAd) {
            loading = false
            adCache.addLast(nativeAd)
            // Keep at most 20 preloaded ads, dropping the oldest
            if (adCache.size > 20) adCache.removeFirst()
        }
        /**
         * A failed preload only clears the flag; nothing retries until preload is called again.
         */
        override fun onAdFailedToLoad(error: AdRequestError) { loading = false }
    }

    /**
     * Shows a cached ad immediately if one exists. Otherwise it shows a shimmer placeholder and
     * requests a new ad through its own loader. exitLayout picks the exit layout only for
     * cached ads. The freshly loaded path always uses native_ad_yandex.
     */
    fun showBanner(
        activity: Activity,
        parentBanner: ViewGroup,
        subFrame: ViewGroup,
        showFallback: Boolean = false,
        exitLayout: Boolean = false,
        tintShimmer: Boolean,
        overrideDarkTheme: Boolean? = null
    ) {
        // Every exception in this method is swallowed, leaving the banner in whatever visibility
        // state was last set.
        try {
            // Each of these three gates hides the whole banner rather than leaving an empty frame.
            if(AppSettings.isAnyFeatureEnabled(activity)) {
                parentBanner.visibility = View.GONE
                return
            }

            if (MyAppIsland.isAppDataMissing) {
                parentBanner.visibility = View.GONE
                return
            }

            if (!NetworkUtils.isNetworkConnected(activity)) {
                parentBanner.visibility = View.GONE
                return
            }

            // Theme resolution order is the explicit override, then MyAppIsland.darkThemeFlag,
            // then the saved preference; e.g. override null and flag false gives false without
            // reading preferences.
            val isDark = overrideDarkTheme ?: MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(activity)

            // For a finishing or destroyed activity no Yandex view is built; the fallback still
            // runs when showFallback is set and the country check fails.
            if (activity.isFinishing || activity.isDestroyed) {
                if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                    // This fallback casts parentBanner to RelativeLayout and subFrame to
                    // FrameLayout, so callers using it must pass those types.
                    NativeAdManager.showMediumNativeAd(activity, parentBanner as RelativeLayout, subFrame as FrameLayout,isDark)
                } else {
                    parentBanner.visibility = View.GONE
                }
                return
            }

            // INVISIBLE keeps the banner's space reserved while the content is chosen.
            parentBanner.visibility = View.INVISIBLE

            // Show a preloaded ad right away when one is available
            val cached = takeAd()
            // Cached path: the ad is already loaded, so it is bound immediately with no
            // placeholder.
            if (cached != null) {
                var cachedView = activity.layoutInflater.inflate(R.layout.native_ad_yandex, null) as NativeAdView
                // The exit layout replaces the default one only here; the freshly loaded path
                // always uses native_ad_yandex.
                if(exitLayout) {
                    cachedView = activity.layoutInflater.inflate(R.layout.native_ad_yandex_exit_custom, null) as NativeAdView
                }
                subFrame.visibility = View.VISIBLE
                parentBanner.visibility = View.VISIBLE
                // Android throws if a view that already has a parent is added to another group, so
                // any existing parent is detached first.
                try {
                    (cachedView.parent as? ViewGroup)?.removeView(cachedView)
                } catch (_: Exception) {}
                // Clears earlier content, such as an older ad or shimmer, so the frame holds only
                // this ad view.
                subFrame.removeAllViews()
                subFrame.addView(cachedView)
                // Maps the layout's child views to ad assets by id; a missing id gives null, and
                // the later color calls skip it through ?.
                val binder = NativeAdViewBinder.Builder(cachedView)
                    .setAgeView(cachedView.findViewById<TextView>(R.id.age))
                    .setCallToActionView(cachedView.findViewById<TextView>(R.id.call_to_action))
                    .setDomainView(cachedView.findViewById<TextView>(R.id.domain))
                    .setFaviconView(cachedView.findViewById<ImageView>(R.id.favicon))
                    .setFeedbackView(cachedView.findViewById<ImageView>(R.id.feedback))
                    .setIconView(cachedView.findViewById<ImageView>(R.id.icon))
                    .setMediaView(cachedView.findViewById<MediaView>(R.id.media))
                    .setPriceView(cachedView.findViewById<TextView>(R.id.price))
                    .setSponsoredView(cachedView.findViewById<TextView>(R.id.sponsored))
                    .setTitleView(cachedView.findViewById<TextView>(R.id.title))
                    .setWarningView(cachedView.findViewById<TextView>(R.id.warning))
                    .build()
                // Dark theme uses white shades and light theme black shades: 50% for age,
                // sponsored and warning text, 75% for domain and price, full color for title and
                // body.
                try {
                    binder.ageView?.setTextColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.white_50 else R.color.black_50)
                    )
                    binder.sponsoredView?.setTextColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.white_50 else R.color.black_50)
                    )
                    binder.titleView?.setTextColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.white else R.color.black)
                    )
                    binder.bodyView?.setTextColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.white else R.color.black)
                    )
                    binder.domainView?.setTextColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.white_75 else R.color.black_75)
                    )
                    binder.priceView?.setTextColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.white_75 else R.color.black_75)
                    )

                    binder.warningView?.apply {
                        setBackgroundColor(
                            ContextCompat.getColor(activity,if (isDark) R.color.card_bg_dark else R.color.card_bg_light)
                        )
                        setTextColor(
                            ContextCompat.getColor(activity,if (isDark) R.color.white_50 else R.color.black_50)
                        )
                    }
                    // Binding comes after coloring and after the view is attached to subFrame.
                    cached.bindNativeAd(binder)
                    // The listener is a no-op, so clicks and impressions need no app-side handling
                    // here.
                    cached.setNativeAdEventListener(EmptyAdEventListener())
                    cachedView.visibility = View.VISIBLE
                }catch (_: Exception){}

                // Clearing the flag before preload lets the refill start even if an earlier
                // preload left loading set; preload still skips when the cache is not empty.
                loading = false
                preload(activity)
                return
            }

            // The same three gates are checked again before a network load is started.
            if (AppSettings.isAnyFeatureEnabled(activity)) {
                parentBanner.visibility = View.GONE
                return
            }

            if (MyAppIsland.isAppDataMissing) {
                parentBanner.visibility = View.GONE
                return
            }

            if (!NetworkUtils.isNetworkConnected(activity)) {
                parentBanner.visibility = View.GONE
                return
            }

            val app = MyAppIsland.appInstance?.appDetails
            // Without a native ad unit id no load can start, so the fallback is shown or the
            // banner is hidden.
            if (app?.yandexnative.isNullOrEmpty()) {
                if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                    NativeAdManager.showMediumNativeAd(activity, parentBanner as RelativeLayout, subFrame as FrameLayout, isDark)
                } else {
                    parentBanner.visibility = View.GONE
                }
                return
            }

            // No preloaded ad: show a shimmer placeholder while loading a new one
            val inflater = LayoutInflater.from(activity).inflate(
                if (isDark) R.layout.item_loader_bignativebox_dark
                else R.layout.item_loader_bignativebox_light,
                subFrame, false
            )

            // The !! requires both loader layouts to contain shimmer_view_container.
            val layout = inflater.findViewById<ShimmerLayout>(R.id.shimmer_view_container)!!

            // The tint applies only when tintShimmer and dark theme are both true; light theme
            // keeps the layout's own colors.
            if (tintShimmer && isDark) {
                ViewCompat.setBackgroundTintList(
                    layout,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(activity, R.color.card_bg_dark)
                    )
                )
            }

            layout.startShimmerAnimation()
            subFrame.addView(inflater)
            parentBanner.visibility = View.VISIBLE
            subFrame.visibility = View.VISIBLE

            // Mutable box shared with BannerLoadListener, so the listener binds into the view
            // inflated for this call.
            val holder = Ref.ObjectRef<View?>()

            holder.element = activity.layoutInflater.inflate(R.layout.native_ad_yandex, null) as NativeAdView

            // Each call uses its own loader, so its listener stays bound to this call's views.
            val loader = NativeAdLoader(activity)
            loader.setNativeAdLoadListener(
                BannerLoadListener(layout, inflater, activity, showFallback, parentBanner, subFrame, isDark, holder)
            )

            // Kept hidden until an ad is bound into it in onAdLoaded.
            holder.element!!.visibility = View.GONE

            // The isNullOrEmpty check above returned for a null app or id, so these !! assertions
            // hold here.
            loader.loadAd(
                NativeAdRequestConfiguration.Builder(app!!.yandexnative!!)
                    .setShouldLoadImagesAutomatically(true).build()
            )

        } catch (_: Exception) {
        }
    }

    /**
     * Carries one showBanner call's views and options into the asynchronous load result.
     */
    class BannerLoadListener(
        private val layout: ShimmerLayout,
        private val view: View,
        private val activity: Activity,
        private val showFallback: Boolean,
        private val parentBanner: ViewGroup,
        private val subFrame: ViewGroup,
        private val isDark: Boolean,
        private val holder: Ref.ObjectRef<View?>
    ): NativeAdLoadListener {

        /**
         * The placeholder is stopped and hidden before deciding where the ad goes.
         */
        override fun onAdLoaded(nativeAd: NativeAd) {
            layout.stopShimmerAnimation()
            layout.visibility = View.GONE
            view.visibility = View.GONE

            // If the screen went away during the load, the ad is queued for the next showBanner
            // instead of being lost.
            if (activity.isFinishing || activity.isDestroyed) {
                // Keep the ad for a later screen
                adCache.addLast(nativeAd)
                // Caps the queue at 20: adding a 21st ad makes size 21, so the oldest is removed,
                // leaving 20.
                if (adCache.size > 20) adCache.removeFirst()

                if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                    NativeAdManager.showMediumNativeAd(activity, parentBanner as RelativeLayout, subFrame as FrameLayout,isDark)
                } else {
                    parentBanner.visibility = View.GONE
                }
                return
            }

            parentBanner.visibility = View.VISIBLE
            subFrame.visibility = View.VISIBLE

            // Detaches holder.element from any parent before adding it, since Android rejects
            // adding a view that already has one.
            try {
                (holder.element?.parent as? ViewGroup)?.removeView(holder.element!!)
            } catch (_: Exception) {}

            // Removes the shimmer view so only the bound ad remains in subFrame.
            subFrame.removeAllViews()
            subFrame.addView(holder.element!!)
            // holder.element was inflated as a NativeAdView in showBanner, so this cast holds.
            val binder = NativeAdViewBinder.Builder(holder.element as NativeAdView)
                .setAgeView(holder.element?.findViewById<TextView>(R.id.age))
                .setCallToActionView(holder.element?.findViewById<TextView>(R.id.call_to_action))
                .setDomainView(holder.element?.findViewById<TextView>(R.id.domain))
                .setFaviconView(holder.element?.findViewById<ImageView>(R.id.favicon))
                .setFeedbackView(holder.element?.findViewById<ImageView>(R.id.feedback))
                .setIconView(holder.element?.findViewById<ImageView>(R.id.icon))
                .setMediaView(holder.element?.findViewById<MediaView>(R.id.media))
                .setPriceView(holder.element?.findViewById<TextView>(R.id.price))
                .setSponsoredView(holder.element?.findViewById<TextView>(R.id.sponsored))
                .setTitleView(holder.element?.findViewById<TextView>(R.id.title))
                .setWarningView(holder.element?.findViewById<TextView>(R.id.warning))
                .build()
            try {
                binder.ageView?.setTextColor(
                    ContextCompat.getColor(activity,if (isDark) R.color.white_50 else R.color.black_50)
                )
                binder.sponsoredView?.setTextColor(
                    ContextCompat.getColor(activity,if (isDark) R.color.white_50 else R.color.black_50)
                )
                binder.titleView?.setTextColor(
                    ContextCompat.getColor(activity,if (isDark) R.color.white else R.color.black)
                )
                binder.bodyView?.setTextColor(
                    ContextCompat.getColor(activity,if (isDark) R.color.white else R.color.black)
                )
                binder.domainView?.setTextColor(
                    ContextCompat.getColor(activity,if (isDark) R.color.white_75 else R.color.black_75)
                )
                binder.priceView?.setTextColor(
                    ContextCompat.getColor(activity,if (isDark) R.color.white_75 else R.color.black_75)
                )
                binder.warningView?.apply {
                    setBackgroundColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.card_bg_dark else R.color.card_bg_light)
                    )
                    setTextColor(
                        ContextCompat.getColor(activity,if (isDark) R.color.white_50 else R.color.black_50)
                    )
                }
                nativeAd.bindNativeAd(binder)
                nativeAd.setNativeAdEventListener(BannerEventListener())
                // Made visible only after bindNativeAd, so an unbound layout is never shown.
                holder.element!!.visibility = View.VISIBLE
            }catch (_: Exception){}

           // Refills the cache after showing, so the next banner can use the cached path.
           preload(activity)

        }

        /**
         * On failure nothing is cached and no preload is started; the placeholder is replaced by
         * the fallback or the banner is hidden.
         */
        override fun onAdFailedToLoad(error: AdRequestError) {
            layout.stopShimmerAnimation()
            layout.visibility = View.GONE
            view.visibility = View.GONE

            if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                NativeAdManager.showMediumNativeAd(activity, parentBanner as RelativeLayout, subFrame as FrameLayout, isDark)
            } else {
                parentBanner.visibility = View.GONE
            }
        }

        /**
         * No-op event callbacks attached to freshly loaded ads.
         */
        class BannerEventListener : NativeAdEventListener{
            override fun onAdClicked() {}
            override fun onLeftApplication() {}
            override fun onReturnedToApplication() {}
            override fun onImpression(data: ImpressionData?) {

            }
        }
    }

    /**
     * No-op event callbacks attached to ads taken from the cache.
     */
    class EmptyAdEventListener : NativeAdEventListener {
        override fun onAdClicked() {}
        override fun onLeftApplication() {}
        override fun onReturnedToApplication() {}
        override fun onImpression(data: ImpressionData?) {}
    }
}
