/*
 * Turns the inflated quick settings screen into a single object whose final fields hold typed
 * references to its views. The two inflate overloads build the view tree and pass its root to
 * bind. bind looks up each required child by resource ID in a fixed order and constructs the
 * binding only once every lookup has succeeded. The first lookup that fails stops the process with
 * a NullPointerException naming that view's resource. The included quick control preview subtree
 * is wrapped in its own LayoutBinding, and the root view must be a MyThemeLinearLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customClockViews.AnalogClock;
import com.zentenix.notchscreenviex.customClockViews.DigitalClock;
import com.zentenix.notchscreenviex.customClockViews.StandByAnalogCalender;
import com.zentenix.notchscreenviex.customClockViews.StandByCalender;
import com.zentenix.notchscreenview.customClockViews.StandByScroller;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.weatherpkgs.customView.SwitchView;

/**
 * Immutable holder of view references; every field is assigned exactly once in the constructor,
 * and instances built through bind have every field non-null because bind returns only after each
 * lookup has found its view.
 */
public final class ActivityBinding {

    /**
     * Root of the bound tree as passed to bind, returned by getRoot and also stored in rootLayout.
     */
    public final MyThemeLinearLayout rootView;
    public final StandByAnalogCalender activityStandByAnalogCalender;
    public final CardView activityStandByAnalogView;
    public final StandByCalender activityStandByDigitalCalender;
    public final CardView activityStandByDigitalView;
    public final AnalogClock analogClock;
    public final CardView analogError;
    public final RelativeLayout analogErrorContainer;
    public final MyLanguageTextView analogFetchError;
    public final ImageView analogIcon;
    public final TextView analogLocation;
    public final TextView analogTemp;
    public final TextView analogType;
    public final StandByScroller analogViewScroller;
    public final LinearLayout analogWeather;
    public final LinearLayout backButton;
    public final DigitalClock digitalClock;
    public final CardView digitalError;
    public final LinearLayout digitalErrorContainer;
    public final MyLanguageTextView digitalFetchError;
    public final ImageView digitalIcon;
    public final TextView digitalLocation;
    public final TextView digitalTemp;
    public final TextView digitalType;
    public final StandByScroller digitalViewScroller;
    public final LinearLayout digitalWeather;
    public final FrameLayout frameOfQuickControlPreview;
    public final ImageView imgBrightness;
    public final ImageView imgDefaultPanel;
    public final ImageView imgEditAnalogQuick;
    public final ImageView imgEditDigitalQuick;
    public final ImageView imgQuickCallSummaryButton;
    public final ImageView imgSwitchLockScreenQuick;
    public final ImageView imgSwitchQuick;
    public final ImageView ivFavoriteContactSwitch;
    public final MyThemeLinearLayout layoutStandbyParent;
    /**
     * Holds the same object as rootView, because bind passes the cast root for both the rootView
     * and rootView0 parameters.
     */
    public final MyThemeLinearLayout rootLayout;
    public final NestedScrollView nestedScrollView;
    /**
     * Not a view but a nested binding over the included preview subtree, created by
     * LayoutBinding.bind on the view found under quickControlPreviewLayout.
     */
    public final LayoutBinding quickControlPreviewLayout;
    public final ImageView refreshAnalog;
    public final ImageView refreshDigital;
    public final SwitchView stanByModeSwitch;
    public final MyThemeLinearLayout standByContent;
    public final ImageView standByModeAnalog;
    public final ImageView standByModeDigital;

    /**
     * Stores each argument unchanged, with no null checks of its own, so the non-null guarantee
     * comes entirely from bind; the parameter order must stay in step with the single call in
     * bind, and rootView0 lands in rootLayout rather than rootView.
     */
    public ActivityBinding(MyThemeLinearLayout rootView, StandByAnalogCalender activityStandByAnalogCalender, CardView activityStandByAnalogView, StandByCalender activityStandByDigitalCalender, CardView activityStandByDigitalView, AnalogClock analogClock, CardView analogError, RelativeLayout analogErrorContainer, MyLanguageTextView analogFetchError, ImageView analogIcon, TextView analogLocation, TextView analogTemp, TextView analogType, StandByScroller analogViewScroller, LinearLayout analogWeather, LinearLayout backButton, DigitalClock digitalClock, CardView digitalError, LinearLayout digitalErrorContainer, MyLanguageTextView digitalFetchError, ImageView digitalIcon, TextView digitalLocation, TextView digitalTemp, TextView digitalType, StandByScroller digitalViewScroller, LinearLayout digitalWeather, FrameLayout frameOfQuickControlPreview, ImageView imgBrightness, ImageView imgDefaultPanel, ImageView imgEditAnalogQuick, ImageView imgEditDigitalQuick, ImageView imgQuickCallSummaryButton, ImageView imgSwitchLockScreenQuick, ImageView imgSwitchQuick, ImageView ivFavoriteContactSwitch, MyThemeLinearLayout layoutStandbyParent, MyThemeLinearLayout rootView0, NestedScrollView nestedScrollView, LayoutBinding quickControlPreviewLayout, ImageView refreshAnalog, ImageView refreshDigital, SwitchView stanByModeSwitch, MyThemeLinearLayout standByContent, ImageView standByModeAnalog, ImageView standByModeDigital) {
        this.rootView = rootView;
        this.activityStandByAnalogCalender = activityStandByAnalogCalender;
        this.activityStandByAnalogView = activityStandByAnalogView;
        this.activityStandByDigitalCalender = activityStandByDigitalCalender;
        this.activityStandByDigitalView = activityStandByDigitalView;
        this.analogClock = analogClock;
        this.analogError = analogError;
        this.analogErrorContainer = analogErrorContainer;
        this.analogFetchError = analogFetchError;
        this.analogIcon = analogIcon;
        this.analogLocation = analogLocation;
        this.analogTemp = analogTemp;
        this.analogType = analogType;
        this.analogViewScroller = analogViewScroller;
        this.analogWeather = analogWeather;
        this.backButton = backButton;
        this.digitalClock = digitalClock;
        this.digitalError = digitalError;
        this.digitalErrorContainer = digitalErrorContainer;
        this.digitalFetchError = digitalFetchError;
        this.digitalIcon = digitalIcon;
        this.digitalLocation = digitalLocation;
        this.digitalTemp = digitalTemp;
        this.digitalType = digitalType;
        this.digitalViewScroller = digitalViewScroller;
        this.digitalWeather = digitalWeather;
        this.frameOfQuickControlPreview = frameOfQuickControlPreview;
        this.imgBrightness = imgBrightness;
        this.imgDefaultPanel = imgDefaultPanel;
        this.imgEditAnalogQuick = imgEditAnalogQuick;
        this.imgEditDigitalQuick = imgEditDigitalQuick;
        this.imgQuickCallSummaryButton = imgQuickCallSummaryButton;
        this.imgSwitchLockScreenQuick = imgSwitchLockScreenQuick;
        this.imgSwitchQuick = imgSwitchQuick;
        this.ivFavoriteContactSwitch = ivFavoriteContactSwitch;
        this.layoutStandbyParent = layoutStandbyParent;
        this.rootLayout = rootView0;
        this.nestedScrollView = nestedScrollView;
        this.quickControlPreviewLayout = quickControlPreviewLayout;
        this.refreshAnalog = refreshAnalog;
        this.refreshDigital = refreshDigital;
        this.stanByModeSwitch = stanByModeSwitch;
        this.standByContent = standByContent;
        this.standByModeAnalog = standByModeAnalog;
        this.standByModeDigital = standByModeDigital;
    }

    /**
     * Returns the root with its concrete MyThemeLinearLayout type, so callers can use
     * theme-specific methods without casting.
     */
    public MyThemeLinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment; with a null parent the inflater
     * has no container from which to derive layout params for the root.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so that inflate returns the layout's own root rather than
     * the parent, which bind needs; the parent is still passed so the inflater can create matching
     * layout params for the root.
     */
    public static ActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_quick_settings, parent, false);
        // Attachment is done by hand after inflation; if attachToParent is true the parent must be
        // non-null, otherwise addView is called on null and throws.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attachment, so a missing view is reported only once the root
        // has already been added to the parent.
        return bind(root);
    }

    /**
     * Resolves all required children of rootView and returns the finished binding. rootView must
     * be a MyThemeLinearLayout, but the cast is reached only after the first thirty-five lookups,
     * so a missing view earlier in the order raises the NullPointerException before any
     * ClassCastException can happen.
     */
    public static ActivityBinding bind(View rootView) {
        // Always holds the ID of the lookup in progress, so that after a break it still names the
        // view that was not found.
        int id;
        // Labeled block used as a single exit for failures; the success path returns from inside
        // it, so control reaches the code after the block only through one of the break
        // statements.
        missingId:
        {
            // Lookups run in this fixed order and stop at the first miss, so the order decides
            // which ID the error reports; for example, if both analogClock and backButton are
            // absent, the message names analogClock because it is checked first.
            id = R.id.activityStandByAnalogCalender;
            // findChildViewById searches the descendants of rootView for the ID and returns null
            // when nothing matches, which is what the null check that follows relies on.
            StandByAnalogCalender activityStandByAnalogCalender = ViewBindings.findChildViewById(rootView, id);
            if (activityStandByAnalogCalender == null) {
                break missingId;
            }
            id = R.id.activityStandByAnalogView;
            CardView activityStandByAnalogView = ViewBindings.findChildViewById(rootView, id);
            if (activityStandByAnalogView == null) {
                break missingId;
            }
            id = R.id.activityStandByDigitalCalender;
            StandByCalender activityStandByDigitalCalender = ViewBindings.findChildViewById(rootView, id);
            if (activityStandByDigitalCalender == null) {
                break missingId;
            }
            id = R.id.activityStandByDigitalView;
            CardView activityStandByDigitalView = ViewBindings.findChildViewById(rootView, id);
            if (activityStandByDigitalView == null) {
                break missingId;
            }
            id = R.id.analogClock;
            AnalogClock analogClock = ViewBindings.findChildViewById(rootView, id);
            if (analogClock == null) {
                break missingId;
            }
            id = R.id.analogError;
            CardView analogError = ViewBindings.findChildViewById(rootView, id);
            if (analogError == null) {
                break missingId;
            }
            id = R.id.analogErrorContainer;
            RelativeLayout analogErrorContainer = ViewBindings.findChildViewById(rootView, id);
            if (analogErrorContainer == null) {
                break missingId;
            }
            id = R.id.analogFetchError;
            MyLanguageTextView analogFetchError = ViewBindings.findChildViewById(rootView, id);
            if (analogFetchError == null) {
                break missingId;
            }
            id = R.id.analogIcon;
            ImageView analogIcon = ViewBindings.findChildViewById(rootView, id);
            if (analogIcon == null) {
                break missingId;
            }
            id = R.id.analogLocation;
            TextView analogLocation = ViewBindings.findChildViewById(rootView, id);
            if (analogLocation == null) {
                break missingId;
            }
            id = R.id.analogTemp;
            TextView analogTemp = ViewBindings.findChildViewById(rootView, id);
            if (analogTemp == null) {
                break missingId;
            }
            id = R.id.analogType;
            TextView analogType = ViewBindings.findChildViewById(rootView, id);
            if (analogType == null) {
                break missingId;
            }
            id = R.id.analogViewScroller;
            StandByScroller analogViewScroller = ViewBindings.findChildViewById(rootView, id);
            if (analogViewScroller == null) {
                break missingId;
            }
            id = R.id.analogWeather;
            LinearLayout analogWeather = ViewBindings.findChildViewById(rootView, id);
            if (analogWeather == null) {
                break missingId;
            }
            // A LinearLayout is bound here under the name backButton, so any click handling is
            // attached to the layout itself rather than to a button widget.
            id = R.id.backButton;
            LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.digitalClock;
            DigitalClock digitalClock = ViewBindings.findChildViewById(rootView, id);
            if (digitalClock == null) {
                break missingId;
            }
            id = R.id.digitalError;
            CardView digitalError = ViewBindings.findChildViewById(rootView, id);
            if (digitalError == null) {
                break missingId;
            }
            id = R.id.digitalErrorContainer;
            LinearLayout digitalErrorContainer = ViewBindings.findChildViewById(rootView, id);
            if (digitalErrorContainer == null) {
                break missingId;
            }
            id = R.id.digitalFetchError;
            MyLanguageTextView digitalFetchError = ViewBindings.findChildViewById(rootView, id);
            if (digitalFetchError == null) {
                break missingId;
            }
            id = R.id.digitalIcon;
            ImageView digitalIcon = ViewBindings.findChildViewById(rootView, id);
            if (digitalIcon == null) {
                break missingId;
            }
            id = R.id.digitalLocation;
            TextView digitalLocation = ViewBindings.findChildViewById(rootView, id);
            if (digitalLocation == null) {
                break missingId;
            }
            id = R.id.digitalTemp;
            TextView digitalTemp = ViewBindings.findChildViewById(rootView, id);
            if (digitalTemp == null) {
                break missingId;
            }
            id = R.id.digitalType;
            TextView digitalType = ViewBindings.findChildViewById(rootView, id);
            if (digitalType == null) {
                break missingId;
            }
            id = R.id.digitalViewScroller;
            StandByScroller digitalViewScroller = ViewBindings.findChildViewById(rootView, id);
            if (digitalViewScroller == null) {
                break missingId;
            }
            id = R.id.digitalWeather;
            LinearLayout digitalWeather = ViewBindings.findChildViewById(rootView, id);
            if (digitalWeather == null) {
                break missingId;
            }
            // The frame found here and the nested preview binding further down are looked up
            // separately, and both must be present for bind to succeed.
            id = R.id.frameOfQuickControlPreview;
            FrameLayout frameOfQuickControlPreview = ViewBindings.findChildViewById(rootView, id);
            if (frameOfQuickControlPreview == null) {
                break missingId;
            }
            id = R.id.imgBrightness;
            ImageView imgBrightness = ViewBindings.findChildViewById(rootView, id);
            if (imgBrightness == null) {
                break missingId;
            }
            id = R.id.imgDefaultPanel;
            ImageView imgDefaultPanel = ViewBindings.findChildViewById(rootView, id);
            if (imgDefaultPanel == null) {
                break missingId;
            }
            id = R.id.imgEditAnalogQuick;
            ImageView imgEditAnalogQuick = ViewBindings.findChildViewById(rootView, id);
            if (imgEditAnalogQuick == null) {
                break missingId;
            }
            id = R.id.imgEditDigitalQuick;
            ImageView imgEditDigitalQuick = ViewBindings.findChildViewById(rootView, id);
            if (imgEditDigitalQuick == null) {
                break missingId;
            }
            id = R.id.imgQuickCallSummaryButton;
            ImageView imgQuickCallSummaryButton = ViewBindings.findChildViewById(rootView, id);
            if (imgQuickCallSummaryButton == null) {
                break missingId;
            }
            id = R.id.imgSwitchLockScreenQuick;
            ImageView imgSwitchLockScreenQuick = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchLockScreenQuick == null) {
                break missingId;
            }
            id = R.id.imgSwitchQuick;
            ImageView imgSwitchQuick = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchQuick == null) {
                break missingId;
            }
            id = R.id.ivFavoriteContactSwitch;
            ImageView ivFavoriteContactSwitch = ViewBindings.findChildViewById(rootView, id);
            if (ivFavoriteContactSwitch == null) {
                break missingId;
            }
            // This is the last lookup before the root cast, so a root of the wrong type is
            // detected only after all the IDs up to this one have been found.
            id = R.id.layoutStandbyParent;
            MyThemeLinearLayout layoutStandbyParent = ViewBindings.findChildViewById(rootView, id);
            if (layoutStandbyParent == null) {
                break missingId;
            }
            // Casts the root itself rather than searching for it; id is not updated here, so a
            // wrong root type surfaces as a ClassCastException instead of the missing-ID message.
            MyThemeLinearLayout rootView0 = (MyThemeLinearLayout) rootView;
            id = R.id.nestedScrollView;
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView == null) {
                break missingId;
            }
            id = R.id.quickControlPreviewLayout;
            // Taken as a plain View because this ID marks the root of an included layout, which is
            // handed to a nested binding instead of being stored directly.
            View quickControlPreviewLayout = ViewBindings.findChildViewById(rootView, id);
            if (quickControlPreviewLayout == null) {
                break missingId;
            }
            // Runs only after the null check above; any failure while binding the included subtree
            // is thrown from this call and does not go through the missingId exit.
            LayoutBinding binding_quickControlPreviewLayout = LayoutBinding.bind(quickControlPreviewLayout);

            // Lookups resume after the nested binding, so a missing refreshAnalog is reported only
            // when the whole included preview has already bound successfully.
            id = R.id.refreshAnalog;
            ImageView refreshAnalog = ViewBindings.findChildViewById(rootView, id);
            if (refreshAnalog == null) {
                break missingId;
            }
            id = R.id.refreshDigital;
            ImageView refreshDigital = ViewBindings.findChildViewById(rootView, id);
            if (refreshDigital == null) {
                break missingId;
            }
            // The standby mode switch is a SwitchView from the weather package, found by ID like
            // any other child, so its type must match the one declared in the layout for the
            // generic lookup to assign it.
            id = R.id.stanByModeSwitch;
            SwitchView stanByModeSwitch = ViewBindings.findChildViewById(rootView, id);
            if (stanByModeSwitch == null) {
                break missingId;
            }
            id = R.id.standByContent;
            MyThemeLinearLayout standByContent = ViewBindings.findChildViewById(rootView, id);
            if (standByContent == null) {
                break missingId;
            }
            id = R.id.standByModeAnalog;
            ImageView standByModeAnalog = ViewBindings.findChildViewById(rootView, id);
            if (standByModeAnalog == null) {
                break missingId;
            }
            // Final lookup; a miss here still leaves id pointing to this view's ID, so the error
            // names standByModeDigital.
            id = R.id.standByModeDigital;
            ImageView standByModeDigital = ViewBindings.findChildViewById(rootView, id);
            if (standByModeDigital == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the root is cast again and passed
            // alongside rootView0, so getRoot and rootLayout return the same object.
            return new ActivityBinding((MyThemeLinearLayout) rootView, activityStandByAnalogCalender, activityStandByAnalogView, activityStandByDigitalCalender, activityStandByDigitalView, analogClock, analogError, analogErrorContainer, analogFetchError, analogIcon, analogLocation, analogTemp, analogType, analogViewScroller, analogWeather, backButton, digitalClock, digitalError, digitalErrorContainer, digitalFetchError, digitalIcon, digitalLocation, digitalTemp, digitalType, digitalViewScroller, digitalWeather, frameOfQuickControlPreview, imgBrightness, imgDefaultPanel, imgEditAnalogQuick, imgEditDigitalQuick, imgQuickCallSummaryButton, imgSwitchLockScreenQuick, imgSwitchQuick, ivFavoriteContactSwitch, layoutStandbyParent, rootView0, nestedScrollView, binding_quickControlPreviewLayout, refreshAnalog, refreshDigital, stanByModeSwitch, standByContent, standByModeAnalog, standByModeDigital);
        }
        // Converts the numeric ID of the failed lookup into its resource name for a readable
        // message; if the ID has no resource entry, Resources throws its own NotFoundException at
        // this point instead.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is used to report a layout that lacks a required view, so callers
        // catching only inflation errors will not intercept it; the message is the fixed prefix
        // followed by the resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
