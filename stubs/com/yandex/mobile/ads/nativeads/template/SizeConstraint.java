// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads.template;

public class SizeConstraint {
    public enum SizeConstraintType { FIXED, FIXED_BY_RATIO, PREFERRED_RATIO }

    private final SizeConstraintType type;
    private final float value;

    public SizeConstraint(SizeConstraintType type, float value) {
        this.type = type;
        this.value = value;
    }

    public SizeConstraintType getSizeConstraintType() { return type; }

    public float getValue() { return value; }
}
