// Local stand-in for Meta Audience Network (audience-network-sdk), which the registries here do not serve; ads never fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports AdError.NO_FILL to a listener on the main thread, as the SDK reports a failed request. */
final class NoFill {
    private NoFill() {}

    static void report(final Ad ad, final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(ad, AdError.NO_FILL));
    }
}
