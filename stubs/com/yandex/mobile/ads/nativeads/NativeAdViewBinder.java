// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

/** Names the views of a NativeAdView that a native ad's assets are bound to. */
public final class NativeAdViewBinder {
    private final Builder b;

    NativeAdViewBinder(Builder builder) {
        this.b = builder;
    }

    public NativeAdView getNativeAdView() { return b.nativeAdView; }

    public TextView getAgeView() { return b.ageView; }

    public TextView getBodyView() { return b.bodyView; }

    public TextView getCallToActionView() { return b.callToActionView; }

    public TextView getDomainView() { return b.domainView; }

    public ImageView getFaviconView() { return b.faviconView; }

    public ImageView getFeedbackView() { return b.feedbackView; }

    public ImageView getIconView() { return b.iconView; }

    public MediaView getMediaView() { return b.mediaView; }

    public TextView getPriceView() { return b.priceView; }

    public TextView getSponsoredView() { return b.sponsoredView; }

    public TextView getTitleView() { return b.titleView; }

    public TextView getWarningView() { return b.warningView; }

    public static final class Builder {
        final NativeAdView nativeAdView;
        TextView ageView, bodyView, callToActionView, domainView, priceView, sponsoredView, titleView, warningView;
        ImageView faviconView, feedbackView, iconView;
        MediaView mediaView;

        public Builder(NativeAdView nativeAdView) {
            this.nativeAdView = nativeAdView;
        }

        public Builder setAgeView(TextView view) { ageView = view; return this; }

        public Builder setBodyView(TextView view) { bodyView = view; return this; }

        public Builder setCallToActionView(TextView view) { callToActionView = view; return this; }

        public Builder setDomainView(TextView view) { domainView = view; return this; }

        public Builder setFaviconView(ImageView view) { faviconView = view; return this; }

        public Builder setFeedbackView(ImageView view) { feedbackView = view; return this; }

        public Builder setIconView(ImageView view) { iconView = view; return this; }

        public Builder setMediaView(MediaView view) { mediaView = view; return this; }

        public Builder setPriceView(TextView view) { priceView = view; return this; }

        public Builder setSponsoredView(TextView view) { sponsoredView = view; return this; }

        public Builder setTitleView(TextView view) { titleView = view; return this; }

        public Builder setWarningView(TextView view) { warningView = view; return this; }

        public NativeAdViewBinder build() { return new NativeAdViewBinder(this); }
    }
}
