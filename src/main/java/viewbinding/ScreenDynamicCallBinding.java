/*
 * Wraps the inflated screen_dynamic_call layout in an object whose final fields hold its required
 * views. Most are ImageViews and themed containers, plus three Lottie animation views. The inflate
 * methods create the tree and pass it to bind, and bind may also wrap a tree that already exists.
 * bind checks twenty-nine children by id in a fixed order, throws on the first one absent, casts
 * the root and passes all views to the constructor. The constructor's parameter order differs from
 * the field order below, and the class keeps no state beyond these references.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeRelativeLayout;

import androidx.viewbinding.ViewBindings;

public final class ScreenDynamicCallBinding {
    @NonNull
    public final LinearLayout backButton;

    /**
     * Typed as LottieAnimationView, so callers can control its animation without casting. bind
     * treats it as required like any other child.
     */
    @NonNull
    public final LottieAnimationView iconPremium;

    /**
     * The five imgSelect views and the five layoutStyle containers are looked up separately.
     * Nothing in this class links any image to any container.
     */
    @NonNull
    public final ImageView imgSelectCallSmallCutDisable;

    @NonNull
    public final ImageView imgSelectCallSmallCutEnable;

    @NonNull
    public final ImageView imgSelectDarkSummaryMode;

    @NonNull
    public final ImageView imgSelectLightSummaryMode;

    @NonNull
    public final ImageView imgSelectSystemThemeSummaryMode;

    /**
     * The seven imgSwitch fields are plain ImageViews. This class records no on or off state for
     * them; it only holds the references.
     */
    @NonNull
    public final ImageView imgSwitchCallEndLayout;

    @NonNull
    public final ImageView imgSwitchCallMain;

    @NonNull
    public final ImageView imgSwitchOtherCallMain;

    @NonNull
    public final ImageView imgSwitchShowIncomingDuringGame;

    @NonNull
    public final ImageView imgSwitchShowIncomingInLockScreen;

    @NonNull
    public final ImageView imgSwitchShowOngoingCallNotch;

    @NonNull
    public final ImageView imgSwitchShowOngoingDuringGame;

    /**
     * Bound from R.id.ivtest1, spelled in lower case, and ivTest2 likewise from R.id.ivtest2.
     * Searching the layout XML for the field name will not find them.
     */
    @NonNull
    public final ImageView ivTest1;

    @NonNull
    public final ImageView ivTest2;

    /**
     * The only MyThemeRelativeLayout in this binding. If its class changes in the layout and this
     * type does not, the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final MyThemeRelativeLayout layoutManageCallEnd;

    @NonNull
    public final MyThemeLinearLayout layoutStyleCallSmallCutDisable;

    @NonNull
    public final MyThemeLinearLayout layoutStyleCallSmallCutEnable;

    @NonNull
    public final MyThemeLinearLayout layoutStyleDarkSummaryMode;

    @NonNull
    public final MyThemeLinearLayout layoutStyleLightSummaryMode;

    @NonNull
    public final MyThemeLinearLayout layoutStyleSystemThemeSummaryMode;

    /**
     * Comes from R.id.linpreviewsummary, and topLayout from R.id.lintop1. A missing-view message
     * for either shows those ids, not these field names.
     */
    @NonNull
    public final LinearLayout previewSummaryLayout;

    /**
     * Filled from the constructor's rootView argument, while rootView below is filled from its
     * rootLayout argument. bind passes the same object in both, so they are one view.
     */
    @NonNull
    public final MyThemeLinearLayout rootLayout;

    @NonNull
    public final MyThemeLinearLayout rootView;

    /**
     * Bound from R.id.lottieetestd1, and lottieTest2 from R.id.lottieetestd2.
     */
    @NonNull
    public final LottieAnimationView lottieTest1;

    @NonNull
    public final LottieAnimationView lottieTest2;

    /**
     * A MyLanguageTextView, unlike the two duration text fields below, which are plain TextViews
     * bound from R.id.txtduratest1 and R.id.txtduratest2.
     */
    @NonNull
    public final MyLanguageTextView txtTitlePreview;

    @NonNull
    public final TextView txtDuraTest1;

    @NonNull
    public final TextView txtDuraTest2;

    @NonNull
    public final LinearLayout topLayout;

    /**
     * The parameters follow their own order. previewSummaryLayout, topLayout, lottieTest1,
     * lottieTest2 and rootLayout come after the layoutStyle containers, and fourteen ImageView
     * parameters run in a row. A swapped argument of the same type still compiles, so bind's call
     * must be kept in exactly this order.
     */
    public ScreenDynamicCallBinding(@NonNull MyThemeLinearLayout rootView,
            @NonNull LinearLayout backButton, @NonNull LottieAnimationView iconPremium,
            @NonNull ImageView imgSelectCallSmallCutDisable,
            @NonNull ImageView imgSelectCallSmallCutEnable,
            @NonNull ImageView imgSelectDarkSummaryMode,
            @NonNull ImageView imgSelectLightSummaryMode,
            @NonNull ImageView imgSelectSystemThemeSummaryMode,
            @NonNull ImageView imgSwitchCallEndLayout, @NonNull ImageView imgSwitchCallMain,
            @NonNull ImageView imgSwitchOtherCallMain,
            @NonNull ImageView imgSwitchShowIncomingDuringGame,
            @NonNull ImageView imgSwitchShowIncomingInLockScreen,
            @NonNull ImageView imgSwitchShowOngoingCallNotch,
            @NonNull ImageView imgSwitchShowOngoingDuringGame, @NonNull ImageView ivTest1,
            @NonNull ImageView ivTest2, @NonNull MyThemeRelativeLayout layoutManageCallEnd,
            @NonNull MyThemeLinearLayout layoutStyleCallSmallCutDisable,
            @NonNull MyThemeLinearLayout layoutStyleCallSmallCutEnable,
            @NonNull MyThemeLinearLayout layoutStyleDarkSummaryMode,
            @NonNull MyThemeLinearLayout layoutStyleLightSummaryMode,
            @NonNull MyThemeLinearLayout layoutStyleSystemThemeSummaryMode,
            @NonNull LinearLayout previewSummaryLayout,
            @NonNull LinearLayout topLayout,
            @NonNull LottieAnimationView lottieTest1,
            @NonNull LottieAnimationView lottieTest2,
            @NonNull MyThemeLinearLayout rootLayout,
            @NonNull MyLanguageTextView txtTitlePreview,
            @NonNull TextView txtDuraTest1,
            @NonNull TextView txtDuraTest2) {
        // The rootView parameter goes to the rootLayout field. The rootLayout parameter, placed
        // between lottieTest2 and txtTitlePreview, goes to the rootView field further down.
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.iconPremium = iconPremium;
        this.imgSelectCallSmallCutDisable = imgSelectCallSmallCutDisable;
        this.imgSelectCallSmallCutEnable = imgSelectCallSmallCutEnable;
        this.imgSelectDarkSummaryMode = imgSelectDarkSummaryMode;
        this.imgSelectLightSummaryMode = imgSelectLightSummaryMode;
        this.imgSelectSystemThemeSummaryMode = imgSelectSystemThemeSummaryMode;
        this.imgSwitchCallEndLayout = imgSwitchCallEndLayout;
        this.imgSwitchCallMain = imgSwitchCallMain;
        this.imgSwitchOtherCallMain = imgSwitchOtherCallMain;
        this.imgSwitchShowIncomingDuringGame = imgSwitchShowIncomingDuringGame;
        this.imgSwitchShowIncomingInLockScreen = imgSwitchShowIncomingInLockScreen;
        this.imgSwitchShowOngoingCallNotch = imgSwitchShowOngoingCallNotch;
        this.imgSwitchShowOngoingDuringGame = imgSwitchShowOngoingDuringGame;
        this.ivTest1 = ivTest1;
        this.ivTest2 = ivTest2;
        this.layoutManageCallEnd = layoutManageCallEnd;
        this.layoutStyleCallSmallCutDisable = layoutStyleCallSmallCutDisable;
        this.layoutStyleCallSmallCutEnable = layoutStyleCallSmallCutEnable;
        this.layoutStyleDarkSummaryMode = layoutStyleDarkSummaryMode;
        this.layoutStyleLightSummaryMode = layoutStyleLightSummaryMode;
        this.layoutStyleSystemThemeSummaryMode = layoutStyleSystemThemeSummaryMode;
        this.previewSummaryLayout = previewSummaryLayout;
        this.topLayout = topLayout;
        this.lottieTest1 = lottieTest1;
        this.lottieTest2 = lottieTest2;
        this.rootView = rootLayout;
        this.txtTitlePreview = txtTitlePreview;
        this.txtDuraTest1 = txtDuraTest1;
        this.txtDuraTest2 = txtDuraTest2;
    }

    @NonNull
    public MyThemeLinearLayout getRoot() {
        // Returns the first constructor argument, which after bind is the root view that was
        // passed in.
        return rootLayout;
    }

    @NonNull
    public static ScreenDynamicCallBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's own layout_ attributes from the XML are not turned
        // into layout params, and the view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScreenDynamicCallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, a non-null parent only supplies layout params. The add happens
        // below when requested.
        View root = inflater.inflate(R.layout.screen_dynamic_call, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException. Because the add
        // comes before bind, a bind failure still leaves the root attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScreenDynamicCallBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out with its id.
        int id;
        // A break lands on the throw after this block, with id naming the lookup that failed.
        // Example: if all fourteen ImageViews are found but R.id.layoutManageCallEnd is absent,
        // bind stops at the seventeenth lookup, reports that id and never searches for the later
        // children.
        missingId: {
            id = R.id.backButton;
            // The generic return value is cast on assignment. A view with this id but a different
            // class raises ClassCastException, not the missing-view NullPointerException.
            LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.iconPremium;
            // This lookup and the two lottie lookups below need a LottieAnimationView under the
            // id. Any other view class fails at the assignment.
            LottieAnimationView iconPremium = ViewBindings.findChildViewById(rootView, id);
            if (iconPremium == null) {
                break missingId;
            }

            id = R.id.imgSelectCallSmallCutDisable;
            ImageView imgSelectCallSmallCutDisable = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectCallSmallCutDisable == null) {
                break missingId;
            }

            id = R.id.imgSelectCallSmallCutEnable;
            ImageView imgSelectCallSmallCutEnable = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectCallSmallCutEnable == null) {
                break missingId;
            }

            id = R.id.imgSelectDarkSummaryMode;
            ImageView imgSelectDarkSummaryMode = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectDarkSummaryMode == null) {
                break missingId;
            }

            id = R.id.imgSelectLightSummaryMode;
            ImageView imgSelectLightSummaryMode = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectLightSummaryMode == null) {
                break missingId;
            }

            id = R.id.imgSelectSystemThemeSummaryMode;
            ImageView imgSelectSystemThemeSummaryMode = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectSystemThemeSummaryMode == null) {
                break missingId;
            }

            id = R.id.imgSwitchCallEndLayout;
            ImageView imgSwitchCallEndLayout = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchCallEndLayout == null) {
                break missingId;
            }

            id = R.id.imgSwitchCallMain;
            ImageView imgSwitchCallMain = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchCallMain == null) {
                break missingId;
            }

            id = R.id.imgSwitchOtherCallMain;
            ImageView imgSwitchOtherCallMain = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchOtherCallMain == null) {
                break missingId;
            }

            id = R.id.imgSwitchShowIncomingDuringGame;
            ImageView imgSwitchShowIncomingDuringGame = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchShowIncomingDuringGame == null) {
                break missingId;
            }

            id = R.id.imgSwitchShowIncomingInLockScreen;
            ImageView imgSwitchShowIncomingInLockScreen = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchShowIncomingInLockScreen == null) {
                break missingId;
            }

            id = R.id.imgSwitchShowOngoingCallNotch;
            ImageView imgSwitchShowOngoingCallNotch = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchShowOngoingCallNotch == null) {
                break missingId;
            }

            id = R.id.imgSwitchShowOngoingDuringGame;
            ImageView imgSwitchShowOngoingDuringGame = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchShowOngoingDuringGame == null) {
                break missingId;
            }

            id = R.id.ivtest1;
            ImageView ivTest1 = ViewBindings.findChildViewById(rootView, id);
            if (ivTest1 == null) {
                break missingId;
            }

            id = R.id.ivtest2;
            ImageView ivTest2 = ViewBindings.findChildViewById(rootView, id);
            if (ivTest2 == null) {
                break missingId;
            }

            id = R.id.layoutManageCallEnd;
            MyThemeRelativeLayout layoutManageCallEnd = ViewBindings.findChildViewById(rootView, id);
            if (layoutManageCallEnd == null) {
                break missingId;
            }

            id = R.id.layoutStyleCallSmallCutDisable;
            // The five layoutStyle lookups each expect a MyThemeLinearLayout. A plain LinearLayout
            // under one of these ids would pass the null check but fail the cast on assignment.
            MyThemeLinearLayout layoutStyleCallSmallCutDisable = ViewBindings.findChildViewById(rootView, id);
            if (layoutStyleCallSmallCutDisable == null) {
                break missingId;
            }

            id = R.id.layoutStyleCallSmallCutEnable;
            MyThemeLinearLayout layoutStyleCallSmallCutEnable = ViewBindings.findChildViewById(rootView, id);
            if (layoutStyleCallSmallCutEnable == null) {
                break missingId;
            }

            id = R.id.layoutStyleDarkSummaryMode;
            MyThemeLinearLayout layoutStyleDarkSummaryMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutStyleDarkSummaryMode == null) {
                break missingId;
            }

            id = R.id.layoutStyleLightSummaryMode;
            MyThemeLinearLayout layoutStyleLightSummaryMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutStyleLightSummaryMode == null) {
                break missingId;
            }

            id = R.id.layoutStyleSystemThemeSummaryMode;
            MyThemeLinearLayout layoutStyleSystemThemeSummaryMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutStyleSystemThemeSummaryMode == null) {
                break missingId;
            }

            id = R.id.linpreviewsummary;
            LinearLayout previewSummaryLayout = ViewBindings.findChildViewById(rootView, id);
            if (previewSummaryLayout == null) {
                break missingId;
            }

            id = R.id.lintop1;
            LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = R.id.lottieetestd1;
            LottieAnimationView lottieTest1 = ViewBindings.findChildViewById(rootView, id);
            if (lottieTest1 == null) {
                break missingId;
            }

            id = R.id.lottieetestd2;
            LottieAnimationView lottieTest2 = ViewBindings.findChildViewById(rootView, id);
            if (lottieTest2 == null) {
                break missingId;
            }

            // The root cast comes after twenty-six lookups, so any missing child among them is
            // reported first. Only then does a root that is not a MyThemeLinearLayout fail here.
            MyThemeLinearLayout rootLayout = (MyThemeLinearLayout) rootView;

            // The last three lookups run after the root cast. A wrong root type therefore stops
            // bind before it can tell whether these children exist.
            id = R.id.txtTitlePreview;
            MyLanguageTextView txtTitlePreview = ViewBindings.findChildViewById(rootView, id);
            if (txtTitlePreview == null) {
                break missingId;
            }

            id = R.id.txtduratest1;
            TextView txtDuraTest1 = ViewBindings.findChildViewById(rootView, id);
            if (txtDuraTest1 == null) {
                break missingId;
            }

            // Once this final lookup succeeds, every required view is present and the code can no
            // longer reach the throw below.
            id = R.id.txtduratest2;
            TextView txtDuraTest2 = ViewBindings.findChildViewById(rootView, id);
            if (txtDuraTest2 == null) {
                break missingId;
            }

            // rootLayout is passed in both the first slot and the rootLayout slot, so both root
            // fields end up holding the cast root.
            return new ScreenDynamicCallBinding(rootLayout, backButton,
                    iconPremium, imgSelectCallSmallCutDisable, imgSelectCallSmallCutEnable,
                    imgSelectDarkSummaryMode, imgSelectLightSummaryMode,
                    imgSelectSystemThemeSummaryMode, imgSwitchCallEndLayout, imgSwitchCallMain,
                    imgSwitchOtherCallMain, imgSwitchShowIncomingDuringGame,
                    imgSwitchShowIncomingInLockScreen, imgSwitchShowOngoingCallNotch,
                    imgSwitchShowOngoingDuringGame, ivTest1, ivTest2, layoutManageCallEnd,
                    layoutStyleCallSmallCutDisable, layoutStyleCallSmallCutEnable,
                    layoutStyleDarkSummaryMode, layoutStyleLightSummaryMode,
                    layoutStyleSystemThemeSummaryMode, previewSummaryLayout, topLayout,
                    lottieTest1, lottieTest2, rootLayout, txtTitlePreview, txtDuraTest1,
                    txtDuraTest2);
        }
        // getResourceName turns the failed int id into "package:id/name". For example, a missing
        // topLayout shows lintop1 in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
