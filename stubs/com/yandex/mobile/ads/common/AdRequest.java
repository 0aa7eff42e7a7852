// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    AdRequest() {}

    public static final class Builder {
        public Builder() {}

        public AdRequest build() { return new AdRequest(); }
    }
}
