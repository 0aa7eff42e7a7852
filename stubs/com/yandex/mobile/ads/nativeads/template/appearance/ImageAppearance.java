// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads.template.appearance;

import com.yandex.mobile.ads.nativeads.template.SizeConstraint;

public final class ImageAppearance {
    ImageAppearance() {}

    public static final class Builder {
        public Builder setWidthConstraint(SizeConstraint constraint) { return this; }

        public ImageAppearance build() { return new ImageAppearance(); }
    }
}
