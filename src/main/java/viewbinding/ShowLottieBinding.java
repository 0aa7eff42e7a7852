/*
 * Binds the dialog_reset_notif_hidden layout, whose one required child is the MyLanguageTextView
 * txtDescriptionPopup under a RelativeLayout root.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import androidx.viewbinding.ViewBindings;

public final class ShowLottieBinding {

  @NonNull public final MyLanguageTextView txtDescriptionPopup;

  @NonNull public final RelativeLayout rootView;

  public ShowLottieBinding(@NonNull RelativeLayout rootView,
      @NonNull MyLanguageTextView txtDescriptionPopup) {
    this.rootView = rootView;
    this.txtDescriptionPopup = txtDescriptionPopup;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowLottieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowLottieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView below is called on it.
    View root = inflater.inflate(R.layout.dialog_reset_notif_hidden, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowLottieBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the first id that was not found.
    int id;
    missingId: {
      MyLanguageTextView txtDescriptionPopup = ViewBindings.findChildViewById(rootView, R.id.txtDescriptionPopup);
      if (txtDescriptionPopup != null) {
        // The root cast means a root of any type other than RelativeLayout throws
        // ClassCastException once the text view has been found.
        return new ShowLottieBinding((RelativeLayout) rootView, txtDescriptionPopup);
      }
      // With a single lookup, this is the only id the error message can name.
      id = R.id.txtDescriptionPopup;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
