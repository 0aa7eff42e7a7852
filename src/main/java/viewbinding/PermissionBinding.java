/*
 * Gives typed access to the views of the activity_permission layout. inflate turns the layout into
 * a view tree and passes its root to bind. bind resolves ten children by id, from backButton
 * through txtHead, and takes the root as mainRoot. The constructor runs only once every lookup
 * succeeded, and any missing view ends binding with a NullPointerException naming the first absent
 * id. The root is both rootView and mainRoot and must be a MyThemeLinearLayout.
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
import androidx.core.widget.NestedScrollView;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;

import androidx.viewbinding.ViewBindings;

public final class PermissionBinding {
  @NonNull
  public final MyThemeLinearLayout rootView;

  @NonNull
  public final LinearLayout backButton;

  /**
   * The five ImageView fields share one type, so the constructor cannot tell them apart; bind's
   * argument order must stay in step with the parameter order.
   */
  @NonNull
  public final ImageView img;

  @NonNull
  public final ImageView imgacces;

  @NonNull
  public final ImageView imgbatterypermi;

  @NonNull
  public final ImageView imgcalllayout;

  @NonNull
  public final ImageView imgnotify;

  @NonNull
  public final MyThemeLinearLayout mainRoot;

  /**
   * An androidx NestedScrollView, looked up by id below the root like the other children.
   */
  @NonNull
  public final NestedScrollView nestScrollView;

  /**
   * textView10 comes before textView9 in field, parameter and lookup order, which is alphabetical
   * rather than numeric; with both missing, textView10 is the one reported.
   */
  @NonNull
  public final MyLanguageTextView textView10;

  @NonNull
  public final MyLanguageTextView textView9;

  /**
   * Held as a RelativeLayout and looked up last in bind.
   */
  @NonNull
  public final RelativeLayout txtHead;

  /**
   * Stores every argument unchecked; callers other than bind must supply non-null views
   * themselves.
   */
  public PermissionBinding(@NonNull MyThemeLinearLayout rootView, @NonNull LinearLayout backButton,
      @NonNull ImageView img, @NonNull ImageView imgacces, @NonNull ImageView imgbatterypermi,
      @NonNull ImageView imgcalllayout, @NonNull ImageView imgnotify,
      @NonNull MyThemeLinearLayout mainRoot, @NonNull NestedScrollView nestScrollView,
      @NonNull MyLanguageTextView textView10, @NonNull MyLanguageTextView textView9,
      @NonNull RelativeLayout txtHead) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.img = img;
    this.imgacces = imgacces;
    this.imgbatterypermi = imgbatterypermi;
    this.imgcalllayout = imgcalllayout;
    this.imgnotify = imgnotify;
    this.mainRoot = mainRoot;
    this.nestScrollView = nestScrollView;
    this.textView10 = textView10;
    this.textView9 = textView9;
    this.txtHead = txtHead;
  }

  @NonNull
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout's own root; addView below then attaches it
    // on request and needs a non-null parent to do so.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the throw with id still holding
    // that lookup's id. Example: if imgcalllayout is absent, the four lookups before it succeed
    // and the remaining five are skipped.
    missingId: {
      id = R.id.backButton;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.imgacces;
      ImageView imgacces = ViewBindings.findChildViewById(rootView, id);
      if (imgacces == null) {
        break missingId;
      }

      id = R.id.imgbatterypermi;
      ImageView imgbatterypermi = ViewBindings.findChildViewById(rootView, id);
      if (imgbatterypermi == null) {
        break missingId;
      }

      id = R.id.imgcalllayout;
      ImageView imgcalllayout = ViewBindings.findChildViewById(rootView, id);
      if (imgcalllayout == null) {
        break missingId;
      }

      id = R.id.imgnotify;
      ImageView imgnotify = ViewBindings.findChildViewById(rootView, id);
      if (imgnotify == null) {
        break missingId;
      }

      // Not searched for: the lookup covers only descendants, so the root is cast, which throws
      // ClassCastException for any other root type.
      MyThemeLinearLayout mainRoot = (MyThemeLinearLayout) rootView;

      id = R.id.nestScrollView;
      NestedScrollView nestScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestScrollView == null) {
        break missingId;
      }

      id = R.id.textView10;
      MyLanguageTextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView9;
      MyLanguageTextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.txtHead;
      RelativeLayout txtHead = ViewBindings.findChildViewById(rootView, id);
      if (txtHead == null) {
        break missingId;
      }

      // Reached only when all ten lookups found their views.
      return new PermissionBinding((MyThemeLinearLayout) rootView, backButton, img, imgacces,
          imgbatterypermi, imgcalllayout, imgnotify, mainRoot, nestScrollView, textView10, textView9,
          txtHead);
    }
    // A missing imgnotify, for instance, produces a message ending in the package-qualified name
    // with id/imgnotify.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
