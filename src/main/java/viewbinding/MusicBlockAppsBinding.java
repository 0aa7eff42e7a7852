/*
 * Exposes the views of the activity_music_block_apps layout as final, typed fields. inflate turns
 * the layout into a view tree and passes its root to bind. bind looks up nine children by id in a
 * fixed order, casts the root itself to serve as mainRoot, and calls the constructor only once
 * every lookup has succeeded. A missing child ends binding with a NullPointerException naming the
 * first id that failed, so bind returns no partly filled binding.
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
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;

import androidx.viewbinding.ViewBindings;

public final class MusicBlockAppsBinding {
  @NonNull
  public final MyThemeLinearLayout rootView;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final MyThemeEditText etSearch;

  /**
   * Typed as plain ImageView, like ivSearch; a view at this id of an unrelated type makes bind
   * throw ClassCastException rather than report a missing view.
   */
  @NonNull
  public final ImageView imgSwitchAll;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout layoutAddManually;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final MyThemeLinearLayout mainRoot;

  @NonNull
  public final RelativeLayout rlBlockAll;

  @NonNull
  public final RecyclerView rvAppList;

  @NonNull
  public final MyLanguageTextView txtAppName;

  /**
   * The parameter order follows bind's call, which places mainRoot between loadingLayout and
   * rlBlockAll. Swapping two same-typed arguments, such as imgSwitchAll and ivSearch or backButton
   * and layoutAddManually, would still compile and silently cross the fields.
   */
  public MusicBlockAppsBinding(@NonNull MyThemeLinearLayout rootView,
      @NonNull LinearLayout backButton, @NonNull MyThemeEditText etSearch,
      @NonNull ImageView imgSwitchAll, @NonNull ImageView ivSearch,
      @NonNull LinearLayout layoutAddManually, @NonNull LinearLayout loadingLayout,
      @NonNull MyThemeLinearLayout mainRoot, @NonNull RelativeLayout rlBlockAll,
      @NonNull RecyclerView rvAppList, @NonNull MyLanguageTextView txtAppName) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.etSearch = etSearch;
    this.imgSwitchAll = imgSwitchAll;
    this.ivSearch = ivSearch;
    this.layoutAddManually = layoutAddManually;
    this.loadingLayout = loadingLayout;
    this.mainRoot = mainRoot;
    this.rlBlockAll = rlBlockAll;
    this.rvAppList = rvAppList;
    this.txtAppName = txtAppName;
  }

  @NonNull
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicBlockAppsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicBlockAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets the layout's own root, which addView then
    // attaches only on request; a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_music_block_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicBlockAppsBinding bind(@NonNull View rootView) {
    int id;
    // The ids are tried in field order; the first null breaks out with id set to that lookup.
    // Example: if layoutAddManually is absent, backButton through ivSearch succeed, the fifth
    // lookup breaks, and the last four are never tried.
    missingId: {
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

      // Read from the root instead of searched for, because the lookup covers only descendants;
      // the cast fails with ClassCastException if the root is not a MyThemeLinearLayout.
      MyThemeLinearLayout mainRoot = (MyThemeLinearLayout) rootView;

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

      // Reached only when all nine lookups returned non-null views.
      return new MusicBlockAppsBinding((MyThemeLinearLayout) rootView, backButton, etSearch,
          imgSwitchAll, ivSearch, layoutAddManually, loadingLayout, mainRoot, rlBlockAll, rvAppList,
          txtAppName);
    }
    // The message carries the package-qualified name, for instance one ending in id/rlBlockAll, so
    // a layout change that drops a view shows up by name rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
