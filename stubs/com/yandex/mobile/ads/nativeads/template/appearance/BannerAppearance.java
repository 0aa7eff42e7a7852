// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads.template.appearance;

public final class BannerAppearance {
    BannerAppearance() {}

    public static final class Builder {
        public Builder setBackgroundColor(int color) { return this; }

        public Builder setBorderColor(int color) { return this; }

        public BannerAppearance build() { return new BannerAppearance(); }
    }
}
