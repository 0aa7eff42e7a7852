/*
 * Binds the views of the image-viewer layout, R.layout.activity_show_image_whats_use, into final
 * typed fields. The inflate methods build the tree and call bind. bind looks up five children by
 * id in a fixed order and throws with the resource name of the first one that is absent. Otherwise
 * it builds the instance, with the root stored as both rootView and containerView.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeRelativeLayout;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import androidx.viewbinding.ViewBindings;

public final class ShowImageBinding {
    public final MyThemeRelativeLayout rootView;

    public final MyThemeLinearLayout ads;

    public final LinearLayout backButton;

    public final DotsIndicator dotsIndicator;

    /**
     * Filled from the id iconPremium, not premiumIcon, so searching the layout for this field's
     * name will not find it.
     */
    public final LottieAnimationView premiumIcon;

    public final MyThemeRelativeLayout containerView;

    /**
     * Filled from the id viewpager, just as dotsIndicator is filled from dots_indicator.
     */
    public final ViewPager2 viewPager;

    public ShowImageBinding(MyThemeRelativeLayout rootView, MyThemeLinearLayout ads,
            LinearLayout backButton, DotsIndicator dotsIndicator,
            LottieAnimationView premiumIcon, MyThemeRelativeLayout containerView,
            ViewPager2 viewPager) {
        this.rootView = rootView;
        this.ads = ads;
        this.backButton = backButton;
        this.dotsIndicator = dotsIndicator;
        this.premiumIcon = premiumIcon;
        this.containerView = containerView;
        this.viewPager = viewPager;
    }

    public MyThemeRelativeLayout getRoot() {
        return rootView;
    }

    public static ShowImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ShowImageBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params to the inflater; attaching is left to addView,
        // which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_show_image_whats_use, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ShowImageBinding bind(View rootView) {
        // Each lookup stores its id first so a missing view can be reported by resource name.
        int id;
        // A null lookup breaks out of this block past the return, leaving id at the failed lookup.
        // If both ads and viewpager were missing, only ads would be reported, because it is
        // checked first.
        missingId: {
            id = R.id.ads;
            MyThemeLinearLayout ads = (MyThemeLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (ads == null) {
                break missingId;
            }

            id = R.id.backButton;
            LinearLayout backButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.dots_indicator;
            DotsIndicator dotsIndicator = (DotsIndicator) ViewBindings.findChildViewById(rootView, id);
            if (dotsIndicator == null) {
                break missingId;
            }

            id = R.id.iconPremium;
            LottieAnimationView premiumIcon = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (premiumIcon == null) {
                break missingId;
            }

            // The root is cast without a lookup, so a root that is not a MyThemeRelativeLayout
            // throws ClassCastException after the first four lookups succeed. The same object
            // becomes rootView as well.
            MyThemeRelativeLayout containerView = (MyThemeRelativeLayout) rootView;

            id = R.id.viewpager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new ShowImageBinding((MyThemeRelativeLayout) rootView, ads, backButton,
                    dotsIndicator, premiumIcon, containerView, viewPager);
        }
        // Converts the failed id into its package:type/entry name, for example one ending in
        // id/viewpager, and the message appends it to the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
