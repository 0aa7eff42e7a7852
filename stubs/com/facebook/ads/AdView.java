// Local stand-in for Meta Audience Network (audience-network-sdk), which the registries here do not serve; ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** A banner view that never fills: each loadAd ends in the listener's onError (no fill). */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() { return placementId; }

    @Override
    public boolean isAdInvalidated() { return destroyed; }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    @Override
    public void loadAd() {
        NoFill.report(this, adListener);
    }

    public void loadAd(AdViewLoadConfig config) {
        adListener = config.listener;
        loadAd();
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public static class AdViewLoadConfig implements Ad.LoadAdConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) { this.listener = listener; }
    }

    public static class AdViewLoadConfigBuilder implements Ad.LoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder withBid(String bid) { return this; }

        @Override
        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
