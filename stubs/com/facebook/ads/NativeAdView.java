// Local stand-in for Meta Audience Network (audience-network-sdk), which the registries here do not serve; ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Template renderer; it is only reached with a loaded ad, which never happens, so it renders an empty view. */
public class NativeAdView {
    private NativeAdView() {}

    public static View render(Context context, NativeAd nativeAd) {
        return new FrameLayout(context);
    }

    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        return new FrameLayout(context);
    }
}
