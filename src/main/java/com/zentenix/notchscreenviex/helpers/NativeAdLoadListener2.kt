/*
 * Records the outcome of a background native ad load in NativeAdManager, clearing its adLoading
 * flag on success or error so loadNativeAd can start again.
 */
package com.zentenix.notchscreenviex.helpers

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

class NativeAdLoadListener2(
    private val nativeAd: NativeAd
) : NativeAdListener {

    override fun onError(ad: Ad, adError: AdError) {
        NativeAdManager.adLoading = false
    }

    override fun onAdLoaded(ad: Ad) {
        NativeAdManager.adLoading = false

        // Only the ad this listener was built for is kept, and only while it is loaded and not
        // invalidated; otherwise the shared slot is emptied.
        if (nativeAd != null && nativeAd === ad) {
            if (nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated()) {
                NativeAdManager.nativeAd = null
                NativeAdManager.nativeAd = nativeAd
            } else {
                NativeAdManager.nativeAd = null
            }
        } else {
            NativeAdManager.nativeAd = null
        }
    }

    override fun onAdClicked(ad: Ad) {}
    override fun onLoggingImpression(ad: Ad) {}
    override fun onMediaDownloaded(ad: Ad) {}
}
