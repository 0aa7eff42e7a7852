// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads.template.appearance;

public final class NativeTemplateAppearance {
    NativeTemplateAppearance() {}

    /**
     * Each with-method ignores its argument, so build gives an appearance that holds none of them,
     * unlike the SDK's builder.
     */
    public static final class Builder {
        public Builder withBannerAppearance(BannerAppearance appearance) { return this; }

        public Builder withAgeAppearance(TextAppearance appearance) { return this; }

        public Builder withBodyAppearance(TextAppearance appearance) { return this; }

        public Builder withCallToActionAppearance(ButtonAppearance appearance) { return this; }

        public Builder withDomainAppearance(TextAppearance appearance) { return this; }

        public Builder withImageAppearance(ImageAppearance appearance) { return this; }

        public Builder withSponsoredAppearance(TextAppearance appearance) { return this; }

        public Builder withTitleAppearance(TextAppearance appearance) { return this; }

        public NativeTemplateAppearance build() { return new NativeTemplateAppearance(); }
    }
}
