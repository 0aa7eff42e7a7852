/*
 * Shows a native banner ad inside a caller's RelativeLayout and FrameLayout, using either an ad
 * already held by NativeAdBanner or a new request sent through NativeAdLoader. showBanner first
 * decides whether any ad may show and picks light or dark colours. It then either fills the frame
 * at once or puts a shimmer placeholder in it and hands the views to an AdLoadListener. That
 * listener finishes the same styling steps when the ad arrives, or shows an image banner or hides
 * the container when loading fails. Both rendering paths end by asking NativeAdBanner to preload
 * another ad.
 */
package app.nativead

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import com.yandex.mobile.ads.nativeads.template.SizeConstraint
import com.yandex.mobile.ads.nativeads.template.appearance.BannerAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.ButtonAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.ImageAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.NativeTemplateAppearance
import com.yandex.mobile.ads.nativeads.template.appearance.TextAppearance
import io.supercharge.shimmerlayout.ShimmerLayout

object NativeBannerHelper {
    /**
     * Holds only the loader from the latest network request; each showBanner call that reaches the
     * request step replaces it.
     */
    private var adLoader: NativeAdLoader? = null

    /**
     * Builds the template styling shared by both rendering paths. It sets a transparent banner
     * border and background, gray size-10 secondary texts and a bold size-14 black title. The
     * call-to-action gets white size-16 text on a transparent button that turns gray when pressed,
     * and the image is fixed at 42 wide. Theme-dependent colours are not set here; they are
     * applied to the individual views after this appearance.
     */
    private fun buildAppearance(activity: Activity, isDark: Boolean): NativeTemplateAppearance {
        return NativeTemplateAppearance.Builder()
            .withBannerAppearance(
                BannerAppearance.Builder()
                    .setBorderColor(Color.TRANSPARENT)
                    .setBackgroundColor(Color.TRANSPARENT)
                    .build()
            )
            .withSponsoredAppearance(
                TextAppearance.Builder()
                    .setTextColor(Color.GRAY)
                    .setTextSize(10f)
                    .build()
            )
            .withCallToActionAppearance(
                ButtonAppearance.Builder()
                    .setTextAppearance(TextAppearance.Builder()
                        .setTextColor(Color.WHITE)
                        .setTextSize(16f)
                        .build())
                    .setNormalColor(Color.TRANSPARENT)
                    .setPressedColor(Color.GRAY)
                    .build()
            )
            .withImageAppearance(
                ImageAppearance.Builder()
                    .setWidthConstraint(
                        SizeConstraint(SizeConstraint.SizeConstraintType.FIXED, 42f)
                    )
                    .build()
            )
            .withDomainAppearance(
                TextAppearance.Builder()
                    .setTextColor(Color.GRAY)
                    .setTextSize(10f)
                    .build()
            )
            .withAgeAppearance(
                TextAppearance.Builder()
                    .setTextColor(Color.GRAY)
                    .setTextSize(10f)
                    .build()
            )
            .withBodyAppearance(
                TextAppearance.Builder()
                    .setTextColor(Color.GRAY)
                    .setTextSize(10f)
                    .build()
            )
            .withTitleAppearance(
                TextAppearance.Builder()
                    .setTextColor(Color.BLACK)
                    .setFontStyle(Typeface.BOLD)
                    .setTextSize(14f)
                    .build()
            )
            .build()
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and truncating. For example, 42
     * dp at density 2.75 gives 115.5, which becomes 115.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).toInt()

    /**
     * darkOverride, when non-null, beats every stored theme setting. showFallback only matters
     * when no native ad can be shown, where it allows the image banner instead of hiding the
     * container.
     */
    fun showBanner(
        activity: Activity,
        parentBanner: RelativeLayout,
        subFrame: FrameLayout,
        showFallback: Boolean = false,
        darkOverride: Boolean? = null
    ) {
        try {
            // If any of these three checks fails, the whole container is hidden and nothing else
            // runs, so no ad request is made.
            if (AppSettings.isAnyFeatureEnabled(activity) || MyAppIsland.isAppDataMissing() ||
                !NetworkUtils.isNetworkConnected(activity)) {
                parentBanner.visibility = View.GONE
                return
            }

            val themeFlag = MyAppIsland.getDarkThemeFlag()
            // Theme precedence is darkOverride, then MyAppIsland's flag, then SharedPrefer. For
            // example, with darkOverride null, a flag of false and a stored dark theme, useDark is
            // false because the non-null flag wins.
            val preferDark = themeFlag ?: SharedPrefer.isCurrentThemeDark(activity)
            val useDark = darkOverride ?: preferDark
            // When the activity is finishing or destroyed, no ad view is built; only the
            // fallback-or-hide rule below runs.
            if (activity.isFinishing || activity.isDestroyed) {
                // The image banner appears only when showFallback is true and the country is not
                // allowed; every other case hides the container. The same rule is repeated in each
                // failure branch of this file.
                if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                    AdBannerHelper2.showImageBanner(activity, parentBanner, subFrame, 3)
                } else {
                    parentBanner.visibility = View.GONE
                }
                return
            }

            // INVISIBLE keeps the container's layout space while the code decides between a ready
            // ad and a request.
            parentBanner.visibility = View.INVISIBLE

            // A non-null result is rendered at once with no network request. A null result falls
            // through to the request path below.
            val readyAd = NativeAdBanner.takeAd()
            if (readyAd != null) {
                val bannerView = NativeBannerView(activity)
                parentBanner.visibility = View.VISIBLE
                subFrame.visibility = View.VISIBLE
                // Detaches the view from any parent before adding it to subFrame, since a view can
                // have only one parent.
                try {
                    (bannerView.parent as? ViewGroup)?.removeView(bannerView)
                } catch (ignore: Exception) { /* no-op */ }

                try {
                    readyAd.setNativeAdEventListener(BannerAdEventListener())
                    // Clears anything left in the frame, such as an earlier shimmer or banner, so
                    // that only this banner remains.
                    subFrame.removeAllViews()
                    subFrame.addView(bannerView)
                    bannerView.visibility = View.VISIBLE

                    // The appearance is applied before setAd, and the per-view colours below come
                    // after both. Those later colours therefore replace the template's gray and
                    // black text colours.
                    val appearance = buildAppearance(activity, useDark)
                    bannerView.applyAppearance(appearance)
                    bannerView.setAd(readyAd)

                    // Review count and rating are always hidden, whatever the ad provides.
                    bannerView.reviewCountView.visibility = View.GONE
                    bannerView.ratingView.visibility = View.GONE

                    // Maps each text view to a white or black shade by theme. All the colour calls
                    // share one try, so an exception in one of them skips the rest.
                    try {
                        bannerView.ageView.setTextColor(ContextCompat.getColor(activity,
                            if (useDark) R.color.white_50 else R.color.black_50))
                        bannerView.sponsoredView.setTextColor(ContextCompat.getColor(activity,
                            if (useDark) R.color.white_50 else R.color.black_50))
                        bannerView.titleView.setTextColor(ContextCompat.getColor(activity,
                            if (useDark) R.color.white else R.color.black))
                        bannerView.bodyView.setTextColor(ContextCompat.getColor(activity,
                            if (useDark) R.color.white else R.color.black))
                        bannerView.domainView.setTextColor(ContextCompat.getColor(activity,
                            if (useDark) R.color.white_75 else R.color.black_75))
                        bannerView.warningView.setBackgroundColor(ContextCompat.getColor(activity,
                            if (useDark) R.color.card_bg_dark2 else R.color.card_bg_light))
                        bannerView.warningView.setTextColor(ContextCompat.getColor(activity,
                            if (useDark) R.color.white_50 else R.color.black_50))
                    } catch (ignore: Exception) { /* no-op */ }

                    // Padding and height here are raw pixels, because setPadding and layout params
                    // take pixels. The icon size in AdLoadListener, by contrast, goes through
                    // dpToPx.
                    try {
                        val cta = bannerView.callToActionView
                        cta.setBackgroundResource(R.drawable.clickbuttoncustom)
                        cta.setTextColor(Color.WHITE)
                        cta.setPadding(10, 2, 10, 2)
                        (cta.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                            it.setMargins(0, 0, 0, 0)
                            it.height = 40
                            cta.layoutParams = it
                        }
                    } catch (ignore: Exception) { /* no-op */ }

                    // Keeps the body to a single line, cut off with an ellipsis at the end.
                    bannerView.bodyView.apply {
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                    }
                } catch (ignore: Exception) { /* no-op */ }

                // After taking a ready ad, clears NativeAdBanner's loading flag and then asks it
                // to preload the next one. The method returns here, so the request path is
                // skipped.
                NativeAdBanner.loading = false
                NativeAdBanner.preload(activity)
                return
            }

            // The same gate is checked again right before a network request is started.
            if (AppSettings.isAnyFeatureEnabled(activity) ||
                MyAppIsland.isAppDataMissing() ||
                !NetworkUtils.isNetworkConnected(activity)) {
                parentBanner.visibility = View.GONE
                return
            }

            parentBanner.visibility = View.INVISIBLE

            // The ad unit key is read from the app details. A null or empty key leads to the
            // fallback-or-hide rule instead of a request.
            val yandexKey = MyAppIsland.getAppInstance()?.appDetails?.yandexnative
            if (yandexKey.isNullOrEmpty()) {
                if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                    AdBannerHelper2.showImageBanner(activity, parentBanner, subFrame, 3)
                } else {
                    parentBanner.visibility = View.GONE
                }
                return
            }

            // The shimmer placeholder layout follows the resolved theme. The `!!` throws if the
            // layout lacks the shimmer id, and the outer catch then ends the call.
            val loaderLayoutRes = if (useDark) R.layout.item_loader_nativebox_dark
            else R.layout.item_loader_nativebox_light
            val loaderView = LayoutInflater.from(activity)
                .inflate(loaderLayoutRes, subFrame, false)
            val shimmer = loaderView.findViewById<ShimmerLayout>(R.id.shimmer_view_container)!!
            shimmer.startShimmerAnimation()
            subFrame.removeAllViews()
            subFrame.addView(loaderView)

            // The container becomes visible while loading, so the user sees the shimmer in place
            // of the ad.
            parentBanner.visibility = View.VISIBLE
            subFrame.visibility = View.VISIBLE

            // The banner view is created now but stays empty until the listener receives an ad.
            val bannerView = NativeBannerView(activity)
            // Each call creates its own loader on the application context, with its own load
            // listener, so every call's views receive their own result.
            adLoader = NativeAdLoader(activity.applicationContext)

            // The listener keeps the views, the theme choice and showFallback, so the result lands
            // in the views of the call that made the request.
            adLoader?.setNativeAdLoadListener(AdLoadListener(
                shimmer, loaderView, activity, showFallback, parentBanner, subFrame, bannerView, useDark))

            // The request is built from the key and loads images automatically, so the banner's
            // icon is fetched along with the ad.
            adLoader?.loadAd(
                NativeAdRequestConfiguration.Builder(yandexKey)
                    .setShouldLoadImagesAutomatically(true)
                    .build()
            )
        } catch (ignore: Exception) { /* no-op */ }
    }

    /**
     * Receives the result of one request. It either renders the ad into the views captured at
     * request time or applies the fallback-or-hide rule.
     */
    private class AdLoadListener(
        private val shimmer: ShimmerLayout,
        private val loaderView: View,
        private val activity: Activity,
        private val showFallback: Boolean,
        private val parentBanner: RelativeLayout,
        private val subFrame: FrameLayout,
        private val bannerView: NativeBannerView,
        private val isDark: Boolean
    ) : NativeAdLoadListener {
        override fun onAdLoaded(ad: NativeAd) {
            // The shimmer is stopped and hidden first in every outcome. The loader view stays in
            // subFrame but is set to GONE.
            shimmer.stopShimmerAnimation()
            shimmer.visibility = View.GONE
            loaderView.visibility = View.GONE

            // If the activity is gone, the loaded ad is kept in NativeAdBanner.adCache instead of
            // being shown. If the cache held 20 ads, this add makes 21 and the first entry is
            // removed, bringing it back to 20.
            if (activity.isFinishing || activity.isDestroyed) {
                NativeAdBanner.adCache.addLast(ad)
                if (NativeAdBanner.adCache.size > 20)
                    NativeAdBanner.adCache.removeFirst()
                if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                    AdBannerHelper2.showImageBanner(activity, parentBanner, subFrame, 3)
                } else {
                    parentBanner.visibility = View.GONE
                }
                return
            }

            parentBanner.visibility = View.VISIBLE
            subFrame.visibility = View.VISIBLE

            try {
                (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            } catch (ignore: Exception) { /* no-op */ }

            try {
                ad.setNativeAdEventListener(LoaderAdEventListener())
                // No removeAllViews here, so the banner is added after the GONE loader view, which
                // stays in the frame.
                subFrame.addView(bannerView)
                bannerView.visibility = View.VISIBLE

                val appearance = buildAppearance(activity, isDark)
                bannerView.applyAppearance(appearance)
                bannerView.setAd(ad)

                bannerView.reviewCountView.visibility = View.GONE
                bannerView.ratingView.visibility = View.GONE

                try {
                    bannerView.ageView.setTextColor(ContextCompat.getColor(activity,
                        if (isDark) R.color.white_50 else R.color.black_50))
                    bannerView.sponsoredView.setTextColor(ContextCompat.getColor(activity,
                        if (isDark) R.color.white_50 else R.color.black_50))
                    bannerView.titleView.setTextColor(ContextCompat.getColor(activity,
                        if (isDark) R.color.white else R.color.black))
                    bannerView.bodyView.setTextColor(ContextCompat.getColor(activity,
                        if (isDark) R.color.white else R.color.black))
                    bannerView.domainView.setTextColor(ContextCompat.getColor(activity,
                        if (isDark) R.color.white_75 else R.color.black_75))
                    bannerView.warningView.setBackgroundColor(ContextCompat.getColor(activity,
                        if (isDark) R.color.card_bg_dark2 else R.color.card_bg_light))
                    bannerView.warningView.setTextColor(ContextCompat.getColor(activity,
                        if (isDark) R.color.white_50 else R.color.black_50))
                } catch (ignore: Exception) { /* no-op */ }

                try {
                    val cta = bannerView.callToActionView
                    cta.setBackgroundResource(R.drawable.clickbuttoncustom)
                    cta.setTextColor(Color.WHITE)
                    cta.setPadding(10, 2, 10, 2)
                    (cta.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                        it.setMargins(0, 0, 0, 0)
                        it.height = 40
                        cta.layoutParams = it
                    }
                } catch (ignore: Exception) { /* no-op */ }

                try {
                    // Forces the icon to 42 dp square. For example, at density 3.0 both sides
                    // become 126 px.
                    bannerView.iconView?.layoutParams?.let { lp ->
                        lp.width = dpToPx(activity, 42)
                        lp.height = dpToPx(activity, 42)
                    }
                } catch (ignore: Exception) { /* no-op */ }

                bannerView.bodyView.apply {
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
            } catch (ignore: Exception) { /* no-op */ }

            // Runs after rendering, even when a styling step above threw and was caught.
            NativeAdBanner.preload(activity)
        }

        /**
         * The error details are not inspected; every failure ends with the shimmer hidden and the
         * fallback-or-hide rule applied.
         */
        override fun onAdFailedToLoad(error: AdRequestError) {
            shimmer.stopShimmerAnimation()
            shimmer.visibility = View.GONE
            loaderView.visibility = View.GONE
            if (showFallback && !MyAppIsland.isCountryAllowed(activity)) {
                AdBannerHelper2.showImageBanner(activity, parentBanner, subFrame, 3)
            } else {
                parentBanner.visibility = View.GONE
            }
        }

        /**
         * All four callbacks are empty; this listener is set on ads loaded through the request
         * path.
         */
        private class LoaderAdEventListener : NativeAdEventListener {
            override fun onAdClicked() {}
            override fun onImpression(impressionData: ImpressionData?) {}
            override fun onLeftApplication() {}
            override fun onReturnedToApplication() {}
        }
    }

    /**
     * All four callbacks are empty; this listener is set on ads taken ready from NativeAdBanner.
     */
    private class BannerAdEventListener : NativeAdEventListener {
        override fun onAdClicked() {}
        override fun onImpression(impressionData: ImpressionData?) {}
        override fun onLeftApplication() {}
        override fun onReturnedToApplication() {}
    }
}
