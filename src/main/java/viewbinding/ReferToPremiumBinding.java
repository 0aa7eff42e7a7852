/*
 * Holds typed references to the views of the referral-to-premium layout, so callers avoid repeated
 * id lookups. Either inflate method builds the view tree from
 * R.layout.activity_referer_to_get_premium and passes the root to bind. bind looks up each
 * required child by id and stops at the first one that is absent, throwing with that id's resource
 * name; otherwise it passes every view to the constructor. The instance keeps no state beyond
 * these final references, which are set once and never reassigned. The root must be a
 * MyThemeRelativeLayout, because bind casts it without checking.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeImageView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeRelativeLayout;
import com.shuhart.stepview.StepView;

import androidx.viewbinding.ViewBindings;

public final class ReferToPremiumBinding {
    /**
     * Root of the inflated layout and the value getRoot returns; bind stores this same object in
     * containerView as well.
     */
    public final MyThemeRelativeLayout rootView;

    public final MyThemeLinearLayout backButton;

    /**
     * Same object as rootView, not a separate child: bind fills both from one cast of the root and
     * looks up no id for it.
     */
    public final MyThemeRelativeLayout containerView;

    public final MyThemeRelativeLayout copyCode;

    public final MyThemeImageView copyCodeButton;

    public final MyLanguageTextView copyLink;

    public final LinearLayout description;

    public final LinearLayout layoutIfActivePremium;

    public final ProgressBar loader;

    public final MyLanguageTextView mainTitle;

    public final LinearLayout one;

    public final MyLanguageTextView personCount;

    public final MyThemeLinearLayout referButton;

    public final MyLanguageTextView referInformation;

    public final MyLanguageTextView referTo;

    public final MyLanguageTextView referralLink;

    public final MyThemeLinearLayout refreshTheCount;

    public final ImageView rotate;

    public final ScrollView scroller;

    public final StepView stepView;

    public final TextView textLimitedActivePlans;

    public final MyLanguageTextView title;

    public final TextView txtReferralCode;

    /**
     * Parameter order differs from field order, since containerView comes right after loader here,
     * so positional callers must follow this list; bind already does. Values are stored as given,
     * with no null checks.
     */
    public ReferToPremiumBinding(MyThemeRelativeLayout rootView,
            MyThemeLinearLayout backButton, MyThemeRelativeLayout copyCode,
            MyThemeImageView copyCodeButton, MyLanguageTextView copyLink,
            LinearLayout description, LinearLayout layoutIfActivePremium,
            ProgressBar loader, MyThemeRelativeLayout containerView,
            MyLanguageTextView mainTitle, LinearLayout one,
            MyLanguageTextView personCount, MyThemeLinearLayout referButton,
            MyLanguageTextView referInformation, MyLanguageTextView referTo,
            MyLanguageTextView referralLink,
            MyThemeLinearLayout refreshTheCount, ImageView rotate,
            ScrollView scroller, StepView stepView,
            TextView textLimitedActivePlans, MyLanguageTextView title,
            TextView txtReferralCode) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.copyCode = copyCode;
        this.copyCodeButton = copyCodeButton;
        this.copyLink = copyLink;
        this.description = description;
        this.layoutIfActivePremium = layoutIfActivePremium;
        this.loader = loader;
        this.containerView = containerView;
        this.mainTitle = mainTitle;
        this.one = one;
        this.personCount = personCount;
        this.referButton = referButton;
        this.referInformation = referInformation;
        this.referTo = referTo;
        this.referralLink = referralLink;
        this.refreshTheCount = refreshTheCount;
        this.rotate = rotate;
        this.scroller = scroller;
        this.stepView = stepView;
        this.textLimitedActivePlans = textLimitedActivePlans;
        this.title = title;
        this.txtReferralCode = txtReferralCode;
    }

    /**
     * Returns the root typed as MyThemeRelativeLayout rather than View, so callers can use that
     * type without casting.
     */
    public MyThemeRelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no layout params from a
     * container and must be added to one by the caller.
     */
    public static ReferToPremiumBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ReferToPremiumBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false so the inflater can build the root's
        // layout params from the parent's type, while the attaching itself is left to the explicit
        // addView below.
        View root = inflater.inflate(R.layout.activity_referer_to_get_premium, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attachment, so a missing view throws only after the root has
        // already been added to parent.
        return bind(root);
    }

    public static ReferToPremiumBinding bind(View rootView) {
        // Each lookup stores its id first so a missing view can be reported by resource name.
        int id;
        // The labeled block gives one shared failure path. Each break skips the return, so the
        // code after the block runs only when a lookup came back null, and id then holds that
        // lookup's id.
        missingId: {
            // Lookups run in this fixed order and stop at the first null, so when several views
            // are missing only the earliest is reported; if copyLink and title were both absent,
            // the message would name copyLink.
            id = R.id.backButton;
            // findChildViewById searches the root's descendants for the id and returns null when
            // none matches. Each cast assumes the layout declares that id on the named class; a
            // different class fails with ClassCastException instead of the missing-view message.
            MyThemeLinearLayout backButton = (MyThemeLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.copyCode;
            MyThemeRelativeLayout copyCode = (MyThemeRelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (copyCode == null) {
                break missingId;
            }

            id = R.id.copyCodeButton;
            MyThemeImageView copyCodeButton = (MyThemeImageView) ViewBindings.findChildViewById(rootView, id);
            if (copyCodeButton == null) {
                break missingId;
            }

            id = R.id.copyLink;
            MyLanguageTextView copyLink = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
            if (copyLink == null) {
                break missingId;
            }

            id = R.id.description;
            LinearLayout description = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.layoutIfActivePremium;
            LinearLayout layoutIfActivePremium = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutIfActivePremium == null) {
                break missingId;
            }

            id = R.id.loader;
            ProgressBar loader = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loader == null) {
                break missingId;
            }

            // The root is cast without a lookup, so a root that is not a MyThemeRelativeLayout
            // throws ClassCastException once the seven lookups above have succeeded.
            MyThemeRelativeLayout containerView = (MyThemeRelativeLayout) rootView;

            id = R.id.mainTitle;
            MyLanguageTextView mainTitle = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
            if (mainTitle == null) {
                break missingId;
            }

            id = R.id.one;
            LinearLayout one = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (one == null) {
                break missingId;
            }

            id = R.id.personCount;
            MyLanguageTextView personCount = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
            if (personCount == null) {
                break missingId;
            }

            id = R.id.referButton;
            MyThemeLinearLayout referButton = (MyThemeLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (referButton == null) {
                break missingId;
            }

            id = R.id.referInformation;
            MyLanguageTextView referInformation = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
            if (referInformation == null) {
                break missingId;
            }

            id = R.id.referTo;
            MyLanguageTextView referTo = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
            if (referTo == null) {
                break missingId;
            }

            id = R.id.referralLink;
            MyLanguageTextView referralLink = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
            if (referralLink == null) {
                break missingId;
            }

            id = R.id.refreshTheCount;
            MyThemeLinearLayout refreshTheCount = (MyThemeLinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshTheCount == null) {
                break missingId;
            }

            id = R.id.rotate;
            ImageView rotate = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (rotate == null) {
                break missingId;
            }

            id = R.id.scroller;
            ScrollView scroller = (ScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scroller == null) {
                break missingId;
            }

            id = R.id.stepView;
            StepView stepView = (StepView) ViewBindings.findChildViewById(rootView, id);
            if (stepView == null) {
                break missingId;
            }

            id = R.id.textLimitedActivePlans;
            TextView textLimitedActivePlans = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textLimitedActivePlans == null) {
                break missingId;
            }

            id = R.id.title;
            MyLanguageTextView title = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.txtReferralCode;
            TextView txtReferralCode = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtReferralCode == null) {
                break missingId;
            }

            return new ReferToPremiumBinding((MyThemeRelativeLayout) rootView, backButton, copyCode,
                    copyCodeButton, copyLink, description, layoutIfActivePremium, loader,
                    containerView, mainTitle, one, personCount, referButton, referInformation,
                    referTo, referralLink, refreshTheCount, rotate, scroller, stepView,
                    textLimitedActivePlans, title, txtReferralCode);
        }
        // getResourceName turns the stored id into a name of the form package:type/entry, so a
        // failed copyCode lookup gives a name ending in id/copyCode.
        String missingId = rootView.getResources().getResourceName(id);
        // bind either returns a fully bound instance or throws, and it never returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
