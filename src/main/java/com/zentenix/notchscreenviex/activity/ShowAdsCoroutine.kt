/*
 * Builds an AppListAdapter over the three listState lists, attaches it to the recycler view and
 * sets the no-data text, then picks one banner provider. The activity's isLoading/setLoading flag
 * lets the banner step run once: it is set before the attempt and never cleared here, so later
 * calls only rebuild the adapter. Providers are tried in order: a country-tag match first, then
 * store name google, then fb. Any other store name, including an empty one, gets the image banner.
 */
package com.zentenix.notchscreenviex.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.facebook.ads.NativeAdLayout
import app.nativead.NativeBannerHelper

/**
 * Attaches a new list adapter and, the first time the list has values, shows
 * the banner that matches the configured store.
 */
suspend fun DisablePopupsActivity.showAds(context: Context) {
    // A new adapter is built on every call and replaces the previous one on the recycler view.
    adapter = AppListAdapter(
        context,
        listState.channels,
        listState.names,
        listState.values
    )
    binding?.showAllAppRecyclerView?.adapter = adapter
    binding?.showAllAppRecyclerView?.hideShimmerAdapter()
    binding?.btnResetImportance?.visibility = View.VISIBLE
    // The no-data text shows only when values is empty; the reset button becomes visible either
    // way.
    binding?.txtNoDataFound?.visibility = if (listState.values.isEmpty()) View.VISIBLE else View.GONE
    // Banners need a non-empty list and no earlier attempt. The flag is set first, so every later
    // call skips this block.
    if (listState.values != null && !listState.values.isEmpty() && !isLoading()) {
        setLoading(true)
        // Any exception from the view lookups or ad helpers is swallowed by the catch below, and
        // the loading flag stays set.
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                val parentAd: RelativeLayout = findViewById(R.id.parentYandNative)
                val shimmerLayout: FrameLayout = findViewById(R.id.frameYandNative)
                NativeBannerHelper.showBanner(
                    this,
                    parentAd,
                    shimmerLayout
                )
            } else {
                // The google store shows a unified native banner in framSmall and rlBanner.
                if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName() == "google") {
                    val smallLayout: FrameLayout = findViewById(R.id.framSmall)
                    val bannerContainer: RelativeLayout = findViewById(R.id.rlBanner)
                    NativeAdHelper.showUnifiedBannerAd(
                        this,
                        smallLayout,
                        bannerContainer
                    )
                } else {
                    // The fb store needs three views, one of them a NativeAdLayout.
                    if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName() == "fb") {
                        val bannerContainer: RelativeLayout = findViewById(R.id.relFasBanner)
                        val smallLayout: FrameLayout = findViewById(R.id.framefbattach)
                        val shimmerLayout: NativeAdLayout = findViewById(R.id.nativelayfbsLayout)
                        AdBannerHelper2.loadBannerAd(
                            this,
                            bannerContainer,
                            smallLayout,
                            shimmerLayout
                        )
                    } else {
                        // Any other store uses the same rlBanner and framSmall views as the google
                        // path, with the image banner.
                        val bannerContainer: RelativeLayout = findViewById(R.id.rlBanner)
                        val smallLayout: FrameLayout = findViewById(R.id.framSmall)
                        AdBannerHelper2.showImageBanner(
                            this,
                            bannerContainer,
                            smallLayout
                        )
                    }
                }
            }
        } catch (exception: Exception) {
        }
    }
}
