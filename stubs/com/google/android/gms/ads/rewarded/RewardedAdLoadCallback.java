// Local stand-in for Google Mobile Ads (play-services-ads), which the registries here do not serve; ads never fill.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {}
