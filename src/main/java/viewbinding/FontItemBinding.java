/*
 * Wraps the font_item_layout tree. inflate builds it and passes it to bind, which requires a
 * cvItem card and a tvText text view under a ConstraintLayout root and then returns a holder with
 * all three.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentenix.notchscreenviex.R;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

public final class FontItemBinding {
  public final ConstraintLayout rootView;

  public final MaterialCardView cvItem;

  public final TextView tvText;

  public FontItemBinding(ConstraintLayout rootView, MaterialCardView cvItem,
      TextView tvText) {
    this.rootView = rootView;
    this.cvItem = cvItem;
    this.tvText = tvText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FontItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FontItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below rather than by the inflater. With attachToParent
    // true, a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.font_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FontItemBinding bind(View rootView) {
    int id;
    // A missing view leaves the block with id set to that view's id.
    missingId: {
      id = R.id.cvItem;
      MaterialCardView cvItem = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cvItem == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type fails with ClassCastException only
      // after both children are found.
      return new FontItemBinding((ConstraintLayout) rootView, cvItem, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
