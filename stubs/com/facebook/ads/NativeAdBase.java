// Local stand-in for Meta Audience Network (audience-network-sdk), which the registries here do not serve; ads never fill.
package com.facebook.ads;

import android.content.Context;

/** Native formats never fill: each loadAd ends in the listener's onError (no fill). */
public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() { return placementId; }

    public boolean isAdLoaded() { return false; }

    @Override
    public boolean isAdInvalidated() { return destroyed; }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    @Override
    public void loadAd() {
        NoFill.report(this, adListener);
    }

    public void loadAd(NativeLoadAdConfig config) {
        adListener = config.listener;
        loadAd();
    }

    public void unregisterView() {}

    public boolean hasCallToAction() { return false; }

    public String getAdCallToAction() { return null; }

    public String getAdvertiserName() { return null; }

    public String getAdSocialContext() { return null; }

    public String getSponsoredTranslation() { return null; }

    public String getAdHeadline() { return null; }

    public String getAdBodyText() { return null; }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public static class NativeLoadAdConfig implements Ad.LoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) { this.listener = listener; }
    }

    public static class NativeAdLoadConfigBuilder implements Ad.LoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAdLoadConfigBuilder withBid(String bid) { return this; }

        @Override
        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
