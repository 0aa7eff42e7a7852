// Local stand-in for Google Mobile Ads (play-services-ads), which the registries here do not serve; ads never fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports a load error (no fill) on the main thread, the way the SDK reports a failed request. */
final class NoFill {
    static final String DOMAIN = "com.google.android.gms.ads";

    private NoFill() {}

    static LoadAdError error() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
