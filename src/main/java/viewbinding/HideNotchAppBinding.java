/*
 * Holds typed references to the views of the activity_hide_notch_app layout so callers reach them
 * without repeated id lookups. Either inflate method builds the view tree from that layout and
 * hands its root to bind. bind looks up each required child by id, stops at the first one it
 * cannot find, and otherwise passes them all to the constructor. The root itself is kept twice, as
 * rootView and as mainRoot, and must be a MyThemeLinearLayout. Fields are final and set once, so a
 * binding keeps pointing at the tree it was bound to.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeEditText;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class HideNotchAppBinding {
  /**
   * Same object as mainRoot; getRoot returns it.
   */
  @NonNull
  public final MyThemeLinearLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final MyThemeEditText etSearch;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final MyThemeLinearLayout mainRoot;

  @NonNull
  public final RecyclerView rvAppList;

  @NonNull
  public final MyLanguageTextView txtNoFound;

  /**
   * Stores each argument as given with no null check of its own; bind is the path that makes sure
   * every argument is non-null before calling here.
   */
  public HideNotchAppBinding(@NonNull MyThemeLinearLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout backButton, @NonNull MyThemeEditText etSearch,
      @NonNull LinearLayout loadingLayout, @NonNull MyThemeLinearLayout mainRoot,
      @NonNull RecyclerView rvAppList, @NonNull MyLanguageTextView txtNoFound) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.backButton = backButton;
    this.etSearch = etSearch;
    this.loadingLayout = loadingLayout;
    this.mainRoot = mainRoot;
    this.rvAppList = rvAppList;
    this.txtNoFound = txtNoFound;
  }

  @NonNull
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HideNotchAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HideNotchAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater derive the root's layout params
    // from the parent without adding it; the single-argument inflate passes null here instead.
    View root = inflater.inflate(R.layout.activity_hide_notch_app, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HideNotchAppBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before searching, so when a break leaves this block, id names the
    // view that was missing. Example: if R.id.backButton finds nothing, the later lookups are
    // skipped and the exception names backButton.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.backButton;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.etSearch;
      MyThemeEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // Not looked up: findChildViewById searches only below the root, so the root is cast
      // instead, throwing ClassCastException if the layout's root is another type.
      MyThemeLinearLayout mainRoot = (MyThemeLinearLayout) rootView;

      id = R.id.rvAppList;
      RecyclerView rvAppList = ViewBindings.findChildViewById(rootView, id);
      if (rvAppList == null) {
        break missingId;
      }

      id = R.id.txtNoFound;
      MyLanguageTextView txtNoFound = ViewBindings.findChildViewById(rootView, id);
      if (txtNoFound == null) {
        break missingId;
      }

      return new HideNotchAppBinding((MyThemeLinearLayout) rootView, appbar, backButton, etSearch,
          loadingLayout, mainRoot, rvAppList, txtNoFound);
    }
    // getResourceName gives the full package:type/entry form, so a missing etSearch yields a name
    // ending in id/etSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
