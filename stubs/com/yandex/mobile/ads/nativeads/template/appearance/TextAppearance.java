// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads.template.appearance;

public final class TextAppearance {
    TextAppearance() {}

    public static final class Builder {
        public Builder setTextColor(int color) { return this; }

        public Builder setTextSize(float size) { return this; }

        public Builder setFontFamilyName(String name) { return this; }

        public Builder setFontStyle(int style) { return this; }

        public TextAppearance build() { return new TextAppearance(); }
    }
}
