// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads.template.appearance;

public final class ButtonAppearance {
    ButtonAppearance() {}

    public static final class Builder {
        public Builder setTextAppearance(TextAppearance appearance) { return this; }

        public Builder setNormalColor(int color) { return this; }

        public Builder setPressedColor(int color) { return this; }

        public Builder setBorderColor(int color) { return this; }

        public Builder setBorderWidth(float width) { return this; }

        public ButtonAppearance build() { return new ButtonAppearance(); }
    }
}
