/*
 * Wraps quick_app_layout_item. inflate builds the tree, and bind returns a holder for its
 * ConstraintLayout root and the appLogo image, throwing when appLogo is absent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentenix.notchscreenviex.R;

import androidx.viewbinding.ViewBindings;

public final class QuickAppLayoutItemBinding {
  public final ConstraintLayout rootView;

  public final ImageView appLogo;

  public QuickAppLayoutItemBinding(ConstraintLayout rootView, ImageView appLogo) {
    this.rootView = rootView;
    this.appLogo = appLogo;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static QuickAppLayoutItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static QuickAppLayoutItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so the parent only supplies layout parameters. addView
    // below attaches it when requested and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.quick_app_layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static QuickAppLayoutItemBinding bind(View rootView) {
    int id;
    // A missing view leaves the block with id set to that view's id.
    missingId: {
      id = R.id.appLogo;
      ImageView appLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      // The root is cast only after appLogo is found. A root that is not a ConstraintLayout throws
      // ClassCastException here rather than the missing-view exception.
      return new QuickAppLayoutItemBinding((ConstraintLayout) rootView, appLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
