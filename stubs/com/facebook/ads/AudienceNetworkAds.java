// Local stand-in for Meta Audience Network (audience-network-sdk), which the registries here do not serve; ads never fill.
package com.facebook.ads;

import android.content.Context;

/** Initialization completes at once. */
public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
