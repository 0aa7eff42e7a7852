// Local stand-in for Meta Audience Network (audience-network-sdk), which the registries here do not serve; ads never fill.
package com.facebook.ads;

import android.content.Context;

public class NativeAdViewAttributes {
    public NativeAdViewAttributes(Context context) {}
}
