// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;

/** A loaded ad; loads never fill, so no instance is ever handed out. */
public interface AppOpenAd {
    void setAdEventListener(AppOpenAdEventListener listener);

    void show(Activity activity);
}
