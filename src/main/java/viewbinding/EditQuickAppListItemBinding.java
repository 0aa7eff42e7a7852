/*
 * Binds the edit_quick_app_list_item layout, whose root is a FlexibleRelativeLayout holding an
 * ImageView and a RelativeLayout. bind finds the two children by id, casts the root for both
 * rootView and rootContainer, and throws a NullPointerException naming the first missing id.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout;
import androidx.viewbinding.ViewBindings;

public final class EditQuickAppListItemBinding {

  @NonNull public final ImageView quickSettingLogo;

  @NonNull public final RelativeLayout top1Shortcut;

  @NonNull public final FlexibleRelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root once for this field and once more for rootView,
   * and no id lookup backs it.
   */
  @NonNull public final FlexibleRelativeLayout rootContainer;

  /**
   * rootContainer is the third parameter, after quickSettingLogo, so any direct caller must pass
   * it in that slot.
   */
  public EditQuickAppListItemBinding(@NonNull FlexibleRelativeLayout rootView,
      @NonNull ImageView quickSettingLogo, @NonNull FlexibleRelativeLayout rootContainer,
      @NonNull RelativeLayout top1Shortcut) {
    this.rootView = rootView;
    this.quickSettingLogo = quickSettingLogo;
    this.rootContainer = rootContainer;
    this.top1Shortcut = top1Shortcut;
  }

  @NonNull
  public FlexibleRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditQuickAppListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditQuickAppListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; it is attached separately below if
    // attachToParent is true, in which case it must be non-null.
    View root = inflater.inflate(R.layout.edit_quick_app_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditQuickAppListItemBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the first id that was not found.
    int id;
    missingId: {
      // The id is quick_setting_logo, with underscores; the field name does not affect which view
      // is found.
      ImageView quickSettingLogo = ViewBindings.findChildViewById(rootView, R.id.quick_setting_logo);
      if (quickSettingLogo != null) {
        // The cast runs only after quickSettingLogo was found, so a root of the wrong type throws
        // ClassCastException here, ahead of the top1shortcut check.
        FlexibleRelativeLayout rootLayout = (FlexibleRelativeLayout) rootView;
        RelativeLayout top1Shortcut = ViewBindings.findChildViewById(rootView, R.id.top1shortcut);
        if (top1Shortcut != null) {
          return new EditQuickAppListItemBinding((FlexibleRelativeLayout) rootView, quickSettingLogo,
              rootLayout, top1Shortcut);
        }
        id = R.id.top1shortcut;
        break missingId;
      }
      // Reached when the first lookup fails, so a missing top1shortcut is reported only if
      // quick_setting_logo exists.
      id = R.id.quick_setting_logo;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
