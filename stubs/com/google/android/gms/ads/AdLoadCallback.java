// Local stand-in for Google Mobile Ads (play-services-ads), which the registries here do not serve; ads never fill.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
