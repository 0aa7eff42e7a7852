// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

/** Each loadAd ends in the listener's onAdFailedToLoad (no fill), on the main thread. */
public class InterstitialAdLoader {
    private InterstitialAdLoadListener loadListener;

    public InterstitialAdLoader(Context context) {}

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        final InterstitialAdLoadListener listener = loadListener;
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(
                new AdRequestError(AdRequestError.Code.NO_FILL, "Ad request completed successfully, but there are no ads available.")));
    }

    public void cancelLoading() {}
}
