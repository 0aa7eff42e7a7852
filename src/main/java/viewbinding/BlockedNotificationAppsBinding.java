/*
 * Wraps the inflated activity_blocked_notification_apps layout in an object whose final fields
 * point at its views, so callers skip repeated id lookups. Either inflate method builds the view
 * tree and hands it to bind, and bind can also be called on a tree that already exists. bind looks
 * up nine children by id in a fixed order and throws on the first one that is absent. Otherwise it
 * passes every view to the constructor, which stores each one once.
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
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeEditText;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeRelativeLayout;

import androidx.viewbinding.ViewBindings;

public final class BlockedNotificationAppsBinding {
    @NonNull
    public final LinearLayout backButton;

    @NonNull
    public final MyThemeEditText etSearch;

    @NonNull
    public final ImageView imgSwitchAll;

    @NonNull
    public final ImageView ivSearch;

    @NonNull
    public final LinearLayout layoutAddManually;

    @NonNull
    public final LinearLayout loadingLayout;

    @NonNull
    public final RelativeLayout rlBlockAll;

    @NonNull
    public final RecyclerView rvAppList;

    /**
     * Set from the constructor's rootView argument, while the rootView field below comes from its
     * rootLayout argument. bind passes the same root in both slots, so after bind the two fields
     * name one view.
     */
    @NonNull
    public final MyThemeRelativeLayout rootLayout;

    @NonNull
    public final MyThemeRelativeLayout rootView;

    @NonNull
    public final MyLanguageTextView txtAppName;

    public BlockedNotificationAppsBinding(@NonNull MyThemeRelativeLayout rootView,
            @NonNull LinearLayout backButton, @NonNull MyThemeEditText etSearch,
            @NonNull ImageView imgSwitchAll, @NonNull ImageView ivSearch,
            @NonNull LinearLayout layoutAddManually, @NonNull LinearLayout loadingLayout,
            @NonNull MyThemeRelativeLayout rootLayout, @NonNull RelativeLayout rlBlockAll,
            @NonNull RecyclerView rvAppList, @NonNull MyLanguageTextView txtAppName) {
        this.rootLayout = rootView;
        this.backButton = backButton;
        this.etSearch = etSearch;
        this.imgSwitchAll = imgSwitchAll;
        this.ivSearch = ivSearch;
        this.layoutAddManually = layoutAddManually;
        this.loadingLayout = loadingLayout;
        this.rootView = rootLayout;
        this.rlBlockAll = rlBlockAll;
        this.rvAppList = rvAppList;
        this.txtAppName = txtAppName;
    }

    /**
     * Returns the constructor's first argument, which after bind is the top-level view that was
     * bound.
     */
    @NonNull
    public MyThemeRelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static BlockedNotificationAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BlockedNotificationAppsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, the inflater uses a non-null parent only to build layout params
        // for the root. Attaching, if asked for, happens below.
        View root = inflater.inflate(R.layout.activity_blocked_notification_apps, parent, false);
        // attachToParent true needs a non-null parent, or addView throws NullPointerException. The
        // view is added before bind runs, so a bind failure leaves it in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BlockedNotificationAppsBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out with its id.
        int id;
        // A break jumps past the return to the throw below, with id still set to the lookup that
        // failed. Example: if backButton and etSearch are found but imgSwitchAll is not, id is
        // R.id.imgSwitchAll and the message names that id.
        missingId: {
            id = R.id.backButton;
            // The generic result is cast on assignment. A view that has this id but another class
            // therefore throws ClassCastException here, not the missing-view error.
            LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.etSearch;
            MyThemeEditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.imgSwitchAll;
            ImageView imgSwitchAll = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchAll == null) {
                break missingId;
            }

            id = R.id.ivSearch;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.layoutAddManually;
            LinearLayout layoutAddManually = ViewBindings.findChildViewById(rootView, id);
            if (layoutAddManually == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }

            // Placed after six lookups, so a child missing among them is reported first. Only then
            // does a root that is not a MyThemeRelativeLayout fail here with ClassCastException.
            MyThemeRelativeLayout rootLayout = (MyThemeRelativeLayout) rootView;

            id = R.id.rlBlockAll;
            RelativeLayout rlBlockAll = ViewBindings.findChildViewById(rootView, id);
            if (rlBlockAll == null) {
                break missingId;
            }

            id = R.id.rvAppList;
            RecyclerView rvAppList = ViewBindings.findChildViewById(rootView, id);
            if (rvAppList == null) {
                break missingId;
            }

            id = R.id.txtAppName;
            MyLanguageTextView txtAppName = ViewBindings.findChildViewById(rootView, id);
            if (txtAppName == null) {
                break missingId;
            }

            return new BlockedNotificationAppsBinding((MyThemeRelativeLayout) rootView,
                    backButton, etSearch, imgSwitchAll, ivSearch, layoutAddManually,
                    loadingLayout, rootLayout, rlBlockAll, rvAppList, txtAppName);
        }
        // getResourceName gives the id as "package:id/name" text, so the message shows the layout
        // id instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
