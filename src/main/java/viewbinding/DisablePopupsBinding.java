/*
 * Wraps the inflated activity_disable_popups layout in an object with one final field per required
 * view, including a nested ShowLottieBinding for an included section. The inflate methods build
 * the tree and pass it to bind, and bind may also be called on an existing tree. bind looks up
 * thirteen children by id in a fixed order and throws on the first absent one. It builds the
 * nested binding from the included view and passes everything to the constructor.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeEditText;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;

import androidx.viewbinding.ViewBindings;

public final class DisablePopupsBinding {
    @NonNull
    public final LinearLayout backButton;

    @NonNull
    public final LinearLayout btnAllow;

    @NonNull
    public final ImageView btnClear;

    @NonNull
    public final MyLanguageTextView btnResetImportance;

    @NonNull
    public final LinearLayout disablePopPermissionLayout;

    @NonNull
    public final MyThemeEditText editSearch;

    @NonNull
    public final ConstraintLayout infoLayout;

    @NonNull
    public final RelativeLayout layoutShowApp;

    /**
     * Receives the constructor's rootView argument, while rootView below receives its rootLayout
     * argument. bind supplies the same root object for both, so they refer to one
     * MyThemeLinearLayout.
     */
    @NonNull
    public final MyThemeLinearLayout rootLayout;

    @NonNull
    public final MyThemeLinearLayout rootView;

    @NonNull
    public final MyThemeLinearLayout searchLayout;

    /**
     * Typed as the shimmer library's ShimmerRecyclerView, so callers get its extra API without a
     * cast.
     */
    @NonNull
    public final ShimmerRecyclerView showAllAppRecyclerView;

    /**
     * Holds a nested binding object, not a view. Its own fields reach the views inside the
     * included layout.
     */
    @NonNull
    public final ShowLottieBinding showLottieLayout;

    @NonNull
    public final LinearLayout toptitle;

    @NonNull
    public final MyLanguageTextView txtNoDataFound;

    /**
     * Arguments are stored as given, with no runtime check. Keep bind's call in this exact order:
     * backButton and btnAllow share the LinearLayout type, and rootLayout and searchLayout share
     * MyThemeLinearLayout, so a swap between them would still compile.
     */
    public DisablePopupsBinding(@NonNull MyThemeLinearLayout rootView,
            @NonNull LinearLayout backButton, @NonNull LinearLayout btnAllow,
            @NonNull ImageView btnClear, @NonNull MyLanguageTextView btnResetImportance,
            @NonNull LinearLayout disablePopPermissionLayout, @NonNull MyThemeEditText editSearch,
            @NonNull ConstraintLayout infoLayout, @NonNull RelativeLayout layoutShowApp,
            @NonNull MyThemeLinearLayout rootLayout, @NonNull MyThemeLinearLayout searchLayout,
            @NonNull ShimmerRecyclerView showAllAppRecyclerView,
            @NonNull ShowLottieBinding showLottieLayout, @NonNull LinearLayout toptitle,
            @NonNull MyLanguageTextView txtNoDataFound) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.btnAllow = btnAllow;
        this.btnClear = btnClear;
        this.btnResetImportance = btnResetImportance;
        this.disablePopPermissionLayout = disablePopPermissionLayout;
        this.editSearch = editSearch;
        this.infoLayout = infoLayout;
        this.layoutShowApp = layoutShowApp;
        this.rootView = rootLayout;
        this.searchLayout = searchLayout;
        this.showAllAppRecyclerView = showAllAppRecyclerView;
        this.showLottieLayout = showLottieLayout;
        this.toptitle = toptitle;
        this.txtNoDataFound = txtNoDataFound;
    }

    @NonNull
    public MyThemeLinearLayout getRoot() {
        // Returns the constructor's first argument, the root that was passed to bind.
        return rootLayout;
    }

    @NonNull
    public static DisablePopupsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DisablePopupsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false stops the inflater from attaching the root itself, while a non-null parent
        // still shapes its layout params.
        View root = inflater.inflate(R.layout.activity_disable_popups, parent, false);
        // A true flag needs a non-null parent, or addView throws NullPointerException. The root is
        // attached before bind, so a bind failure leaves it in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DisablePopupsBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out with its id.
        int id;
        // A break skips the return and reaches the throw with id set to the lookup that failed.
        // For example, a tree that lacks R.id.editSearch stops at that sixth lookup, and the
        // message names it.
        missingId: {
            id = R.id.backButton;
            // The generic return value is cast when assigned. A view found under this id but of
            // another class raises ClassCastException rather than the missing-view error.
            LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btnAllow;
            LinearLayout btnAllow = ViewBindings.findChildViewById(rootView, id);
            if (btnAllow == null) {
                break missingId;
            }

            id = R.id.btnClear;
            ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btnResetImportance;
            MyLanguageTextView btnResetImportance = ViewBindings.findChildViewById(rootView, id);
            if (btnResetImportance == null) {
                break missingId;
            }

            id = R.id.disablePopPermissionLayout;
            LinearLayout disablePopPermissionLayout = ViewBindings.findChildViewById(rootView, id);
            if (disablePopPermissionLayout == null) {
                break missingId;
            }

            id = R.id.editSearch;
            MyThemeEditText editSearch = ViewBindings.findChildViewById(rootView, id);
            if (editSearch == null) {
                break missingId;
            }

            id = R.id.infoLayout;
            ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = R.id.layoutShowApp;
            RelativeLayout layoutShowApp = ViewBindings.findChildViewById(rootView, id);
            if (layoutShowApp == null) {
                break missingId;
            }

            // The cast comes after eight lookups. A root that is not a MyThemeLinearLayout fails
            // here with ClassCastException, unless one of those earlier children was already
            // missing.
            MyThemeLinearLayout rootLayout = (MyThemeLinearLayout) rootView;

            id = R.id.searchLayout;
            MyThemeLinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchLayout == null) {
                break missingId;
            }

            id = R.id.showAllAppRecyclerView;
            ShimmerRecyclerView showAllAppRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (showAllAppRecyclerView == null) {
                break missingId;
            }

            // The id is R.id.showLottielayout, with a lower-case l, while the field is
            // showLottieLayout. The error text uses the id form.
            id = R.id.showLottielayout;
            // Kept as a plain View because only the nested binding below needs its children.
            View showLottieLayout = ViewBindings.findChildViewById(rootView, id);
            if (showLottieLayout == null) {
                break missingId;
            }
            // Any exception thrown inside ShowLottieBinding.bind is not caught here. It leaves
            // this method before toptitle and txt_noDataFound are checked.
            ShowLottieBinding binding_showLottieLayout = ShowLottieBinding.bind(showLottieLayout);

            id = R.id.toptitle;
            LinearLayout toptitle = ViewBindings.findChildViewById(rootView, id);
            if (toptitle == null) {
                break missingId;
            }

            // Looked up under R.id.txt_noDataFound, so a missing view is reported with that
            // underscored name, not the field name.
            id = R.id.txt_noDataFound;
            MyLanguageTextView txtNoDataFound = ViewBindings.findChildViewById(rootView, id);
            if (txtNoDataFound == null) {
                break missingId;
            }

            return new DisablePopupsBinding((MyThemeLinearLayout) rootView, backButton, btnAllow,
                    btnClear, btnResetImportance, disablePopPermissionLayout, editSearch,
                    infoLayout, layoutShowApp, rootLayout, searchLayout, showAllAppRecyclerView,
                    binding_showLottieLayout, toptitle, txtNoDataFound);
        }
        // getResourceName yields the failed id in "package:id/name" form, so the message names the
        // layout id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
