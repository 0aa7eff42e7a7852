/*
 * Fills a banner container with an inline banner ad and shows a themed shimmer placeholder while
 * the request runs. loadBanner hides the container when AppSettings reports a feature enabled,
 * when there is no network or when no banner unit id is configured. It reuses a pooled banner if
 * one is available, and otherwise builds a new BannerAdView sized to the screen width. A
 * successful load hides the shimmer and attaches the banner. A failure or a finishing activity
 * hands the container to AdBannerHelper's bottom banner, unless isCountryAllowed returns true, in
 * which case the container is hidden.
 */
package app.nativead

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlin.math.roundToInt

object AdLayoutHelper {
    /**
     * FIFO order: banners are added at the end, and both reuse and eviction take from the front,
     * so the oldest banner goes first.
     */
    private val bannerPool = ArrayDeque<BannerAdView>()

    /**
     * Converts the screen width from pixels to dp, with a maximum height of 60. For example, 1080
     * px at density 2.625 gives 411 dp. Any failure falls back to a width of 320.
     */
    fun computeBannerSize(activity: Activity): BannerAdSize {
        return try {
            val density = activity.resources.displayMetrics.density
            val widthDp = (activity.resources.displayMetrics.widthPixels / density).roundToInt()
            BannerAdSize.inlineSize(activity, widthDp, 60)
        } catch (_: Exception) {
            BannerAdSize.inlineSize(activity, 320, 60)
        }
    }

    // Keeps banners loaded too late for reuse; past 15 the oldest one is destroyed.
    private fun addToPool(view: BannerAdView) {
        try {
            bannerPool.addLast(view)
            if (bannerPool.size > 15) {
                val oldView = bannerPool.removeFirstOrNull()
                oldView?.destroy()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Hands out the oldest pooled banner, or null so that loadBanner builds a new one.
     */
    private fun takePooledBanner(): BannerAdView? {
        return try {
            bannerPool.removeFirstOrNull()
        } catch (_: Exception) {
            null
        }
    }


    fun loadBanner(
        activity: Activity,
        parentBanner: RelativeLayout,
        subFrame: FrameLayout,
        isdark: Boolean?
    ) {
        try {
            if (AppSettings.isAnyFeatureEnabled(activity) || !NetworkUtils.isNetworkConnected(activity)) {
                parentBanner.setVisibility(View.GONE)
                return
            }
            /// Remote Ads Check Integration
            val bannerId0 = if (!MyAppIsland.isAppDataMissing) MyAppIsland.appInstance?.appDetails?.yandexbanner else null
            val bannerId = if (bannerId0.isNullOrEmpty()) {
                parentBanner.setVisibility(View.GONE)
                return
            } else bannerId0

            // Taken from the argument first, then the stored dark flag, then saved preferences. It
            // only selects which shimmer layout is inflated.
            val darkMode = isdark ?: MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(activity)
            // Checked before any view is added, so nothing is attached to an activity that is
            // finishing or destroyed.
            if (activity.isFinishing || activity.isDestroyed) {
                if (!MyAppIsland.isCountryAllowed(activity)) {
                    AdBannerHelper.showBottomBanner(activity, parentBanner, subFrame)
                } else {
                    parentBanner.setVisibility(View.GONE)
                }
                return
            }

            val pooled = takePooledBanner()
            // A pooled banner is attached directly, with no shimmer and no new request.
            if (pooled != null) {
                parentBanner.setVisibility(View.VISIBLE)
                subFrame.setVisibility(View.VISIBLE)
                subFrame.addView(pooled)
                return
            }

            // Inflated with attachToRoot false and then added explicitly. The shimmer stays in
            // subFrame, and the listener callbacks only hide it.
            val shimmer = LayoutInflater.from(activity).inflate(
                    if (darkMode) R.layout.item_loader_banner_dark else R.layout.item_loader_banner_light,
                    subFrame, false
                )
            subFrame.addView(shimmer)

            parentBanner.setVisibility(View.VISIBLE)
            subFrame.setVisibility(View.VISIBLE)

            // Each new request gets its own view. The listener below captures this adView, the
            // shimmer and both containers.
            val adView = BannerAdView(activity)
            adView.setAdSize(computeBannerSize(activity))
            adView.setAdUnitId(bannerId)
            adView.setBannerAdEventListener(object : BannerAdEventListener {
                override fun onAdLoaded() {
                    shimmer.setVisibility(View.GONE)
                    // A banner that arrives after its activity has gone is destroyed, not kept
                    // for another screen.
                    if (activity.isDestroyed || activity.isFinishing) {
                        adView.destroy()
                        if (!MyAppIsland.isCountryAllowed(activity)) {
                            AdBannerHelper.showBottomBanner(activity, parentBanner, subFrame)
                        } else {
                            parentBanner.setVisibility(View.GONE)
                        }
                        return
                    }
                    subFrame.setVisibility(View.VISIBLE)
                    parentBanner.setVisibility(View.VISIBLE)

                    // Any earlier parent is removed first because addView throws when a view
                    // already has a parent.
                    try {
                        val currentParent = adView.getParent()
                        if (currentParent is ViewGroup) {
                            currentParent.removeView(adView)
                        }
                    } catch (_: Exception) {
                    }

                    subFrame.addView(adView)
                }

                // A failed load takes the same fallback as a finishing activity: the bottom
                // banner, or a hidden container.
                override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                    shimmer.setVisibility(View.GONE)
                    if (!MyAppIsland.isCountryAllowed(activity)) {
                        AdBannerHelper.showBottomBanner(activity, parentBanner, subFrame)
                    } else {
                        parentBanner.setVisibility(View.GONE)
                    }
                }

                override fun onReturnedToApplication() {

                }

                override fun onImpression(impressionData: ImpressionData?) {

                }

                override fun onLeftApplication() {

                }

                override fun onAdClicked() {

                }
            })

            // The listener is already attached at this point, so this request's result reaches it.
            adView.loadAd(AdRequest.Builder().build())
        } catch (_: Exception) {
        }
    }
}
