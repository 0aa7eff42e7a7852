/*
 * Holds typed references to the views of the enable_app_layout resource, so callers need no
 * lookups by id. inflate builds the view tree and hands it to bind, which finds each required
 * child, casts the root and passes everything to the constructor. bind can also be called on its
 * own for a tree inflated elsewhere. Every field is set once and never changes, and rootView and
 * linearLayout point at the same object.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenview.customthemeviews.MyThemeView;
import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

public final class EnableAppLayoutBinding {
  public final MyThemeLinearLayout rootView;

  public final ConstraintLayout constraintLayout;

  public final ShapeableImageView imgAppIcon;

  public final ImageView imgSwitch;

  public final MyThemeLinearLayout linearLayout;

  public final MyLanguageTextView txtAppName;

  public final MyThemeView viewBottomLine;

  public EnableAppLayoutBinding(MyThemeLinearLayout rootView,
      ConstraintLayout constraintLayout, ShapeableImageView imgAppIcon,
      ImageView imgSwitch, MyThemeLinearLayout linearLayout,
      MyLanguageTextView txtAppName, MyThemeView viewBottomLine) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.imgAppIcon = imgAppIcon;
    this.imgSwitch = imgSwitch;
    this.linearLayout = linearLayout;
    this.txtAppName = txtAppName;
    this.viewBottomLine = viewBottomLine;
  }

  /**
   * Returns the top-level view to hand to a container; it is the same object as linearLayout.
   */
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  public static EnableAppLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EnableAppLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout parameters.
    // The addView call below does the attaching, and it throws NullPointerException when
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.enable_app_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order and the first absent view ends the search, so the exception names
   * that one: with imgAppIcon and txtAppName both missing, it reports imgAppIcon.
   */
  public static EnableAppLayoutBinding bind(View rootView) {
    int id;
    // A missing view leaves the block with id set to that view's id.
    missingId: {
      id = R.id.clConstraint;
      ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.imgAppIcon;
      ShapeableImageView imgAppIcon = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgAppIcon == null) {
        break missingId;
      }

      id = R.id.imgSwitch;
      ImageView imgSwitch = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgSwitch == null) {
        break missingId;
      }

      // The root itself serves as linearLayout rather than a child. If the root is not a
      // MyThemeLinearLayout this cast throws ClassCastException, which can only happen after the
      // three views above were found.
      MyThemeLinearLayout linearLayout = (MyThemeLinearLayout) rootView;

      id = R.id.txtAppName;
      MyLanguageTextView txtAppName = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.viewBottomLine;
      MyThemeView viewBottomLine = (MyThemeView) ViewBindings.findChildViewById(rootView, id);
      if (viewBottomLine == null) {
        break missingId;
      }

      return new EnableAppLayoutBinding((MyThemeLinearLayout) rootView, constraintLayout,
          imgAppIcon, imgSwitch, linearLayout, txtAppName, viewBottomLine);
    }
    // Reached only through a break. getResourceName turns the int id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
