// Local stand-in for uCrop (com.yalantis.ucrop, Yalantis), whose served versions have no UCropFragment.
package com.yalantis.ucrop.model;

/** A crop ratio, x to y. Its title names it in uCrop's ratio tabs, which the stand-in does not show. */
public class AspectRatio {

    private final float x;
    private final float y;

    public AspectRatio(String title, float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getAspectRatioX() {
        return x;
    }

    public float getAspectRatioY() {
        return y;
    }
}
