/*
 * Builds an AppListAdapter from listState's channels, names and values, puts it on the app
 * recycler view, stops the shimmer and shows the reset button. When packages are listed and
 * isLoading() is false, it sets loading and shows one banner. The banner is picked in order: the
 * native banner when MyAppIsland.isLocaleMatch is true, then the unified banner for splash
 * provider "google", then the fb banner for "fb", and otherwise an image banner.
 */
package com.zentenix.notchscreenview.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import app.nativead.NativeBannerHelper
import com.zentenix.notchscreenviex.activity.DisablePopupsActivity

fun DisablePopupsActivity.attachPopupList(context: Context) {
    adapter = AppListAdapter(
        context,
        listState.channels,
        listState.names,
        listState.values
    )
    binding?.showAllAppRecyclerView?.adapter = adapter
    binding?.showAllAppRecyclerView?.hideShimmerAdapter()
    binding?.btnResetImportance?.visibility = View.VISIBLE
    if (listState.values != null && listState.values.isNotEmpty() && !isLoading()) {
        // The flag is set before any ad call, so another call while still loading skips the banner
        // block. The flag also stays set if a banner call throws, because the catch below does
        // nothing.
        setLoading(true)
        // Show the banner of the configured ad provider
        try {
            if (MyAppIsland.isLocaleMatch(this)) {
                NativeBannerHelper.showBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.parentYandNative),
                    findViewById<FrameLayout>(R.id.frameYandNative)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) && MyAppIsland.getSplashProvider()
                    .equals("google")
            ) {
                NativeAdHelper.showUnifiedBannerAd(
                    this,
                    findViewById<FrameLayout>(R.id.framSmall),
                    findViewById<RelativeLayout>(R.id.rlBanner)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) && MyAppIsland.getSplashProvider()
                    .equals("fb")
            ) {
                AdBannerHelper2.loadBannerAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout)
                )
            } else {
                // This branch also runs for an empty provider and for any other value. The equals
                // test is case-sensitive, so "Google" lands here, not in the google branch.
                AdBannerHelper2.showImageBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.rlBanner),
                    findViewById(R.id.framSmall)
                )
            }
        } catch (e: Exception) {
        }
    }
}
