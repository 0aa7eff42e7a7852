package com.zentenix.notchscreenview.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.BannerAdHelper
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.NativeAdManager
import nativead.NativeBannerHelper

fun DisablePopupsActivity.attachPopupList(context: Context) {
    attachAdapter(
        PopupsAdapter(
            context,
            stateOf(this).importances,
            stateOf(this).channelIds,
            stateOf(this).packages
        )
    )
    binding?.showAllAppRecyclerView?.adapter = adapterOf(this)
    binding?.showAllAppRecyclerView?.s0()
    // The reset button is shown even when the package list is empty.
    binding?.btnResetImportance?.visibility = View.VISIBLE
    // The banner shows only for a non-empty list while not already loading. The flag is set first,
    // so a repeat call skips it.
    if (stateOf(this).packages != null && stateOf(this).packages.isNotEmpty() && !isLoading()) {
        setLoading(true)
        // Show the banner of the configured ad provider
        try {
            // A locale match takes priority over the provider. Any exception from showing an ad is
            // swallowed, and the list stays attached.
            if (MyAppIsland.isLocaleMatch(this)) {
                NativeBannerHelper.showBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.parentYandNative),
                    findViewById<FrameLayout>(R.id.frameYandNative)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) && MyAppIsland.getSplashProvider()
                    .equals("google")
            ) {
                NativeAdManager.showAdmobBanner(
                    this,
                    findViewById<FrameLayout>(R.id.framSmall),
                    findViewById<RelativeLayout>(R.id.rlBanner)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getSplashProvider()) && MyAppIsland.getSplashProvider()
                    .equals("fb")
            ) {
                BannerAdHelper.loadAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById(R.id.nativelayfbsLayout)
                )
            } else {
                // An empty provider, or one other than "google" or "fb", ends up here.
                BannerAdHelper.showBannerAd(
                    this,
                    findViewById<RelativeLayout>(R.id.rlBanner),
                    findViewById(R.id.framSmall)
                )
            }
        } catch (e: Exception) {
        }
    }
}
