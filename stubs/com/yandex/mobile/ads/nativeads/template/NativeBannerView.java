// Local stand-in for Yandex Mobile Ads (mobileads), which the registries here do not serve; ads never fill.
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.template.appearance.NativeTemplateAppearance;

/** The SDK's ready-made native banner layout: the asset views exist but stay empty, as no ad ever fills. */
public class NativeBannerView extends NativeAdView {
    private TextView ageView, bodyView, domainView, reviewCountView, sponsoredView, titleView, warningView;
    private Button callToActionView;
    private ImageView iconView;
    private RatingBar ratingView;
    private NativeAd ad;

    public NativeBannerView(Context context) {
        super(context);
        init(context);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The asset views are never added as children, so none of them is laid out or drawn, unlike
     * the views inside the SDK's template layout.
     */
    private void init(Context context) {
        ageView = new TextView(context);
        bodyView = new TextView(context);
        domainView = new TextView(context);
        reviewCountView = new TextView(context);
        sponsoredView = new TextView(context);
        titleView = new TextView(context);
        warningView = new TextView(context);
        callToActionView = new Button(context);
        iconView = new ImageView(context);
        ratingView = new RatingBar(context);
    }

    /**
     * Only stores the ad; the SDK binds the ad to the template and shows it.
     */
    public void setAd(NativeAd ad) { this.ad = ad; }

    /**
     * Ignores the appearance, which the SDK applies to the template.
     */
    public void applyAppearance(NativeTemplateAppearance appearance) {}

    public TextView getAgeView() { return ageView; }

    public TextView getBodyView() { return bodyView; }

    public Button getCallToActionView() { return callToActionView; }

    public TextView getDomainView() { return domainView; }

    public ImageView getIconView() { return iconView; }

    public RatingBar getRatingView() { return ratingView; }

    public TextView getReviewCountView() { return reviewCountView; }

    public TextView getSponsoredView() { return sponsoredView; }

    public TextView getTitleView() { return titleView; }

    public TextView getWarningView() { return warningView; }
}
