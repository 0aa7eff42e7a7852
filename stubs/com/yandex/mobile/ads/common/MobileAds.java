// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialization completes at once, reported on the main thread. */
public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, final InitializationListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
