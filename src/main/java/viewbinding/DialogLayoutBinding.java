/*
 * Binds the app_integrity_failed_dialog layout. inflate builds the tree and bind collects six
 * required child views one after another, then passes them and the ConstraintLayout root to the
 * constructor. The first missing id stops the checks and is reported in a NullPointerException.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeCardView;
import androidx.viewbinding.ViewBindings;

public final class DialogLayoutBinding {

  @NonNull public final MyLanguageTextView btnCloseApp;

  @NonNull public final MyLanguageTextView btnGotoPlayStore;

  @NonNull public final MyThemeCardView cardContainer;

  @NonNull public final ImageView ivAlert;

  @NonNull public final MyLanguageTextView tvDescription;

  @NonNull public final MyLanguageTextView tvTitle;

  @NonNull public final ConstraintLayout rootView;

  /**
   * Stores the references as given; only bind checks them for null beforehand.
   */
  public DialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MyLanguageTextView btnCloseApp, @NonNull MyLanguageTextView btnGotoPlayStore,
      @NonNull MyThemeCardView cardContainer, @NonNull ImageView ivAlert,
      @NonNull MyLanguageTextView tvDescription, @NonNull MyLanguageTextView tvTitle) {
    this.rootView = rootView;
    this.btnCloseApp = btnCloseApp;
    this.btnGotoPlayStore = btnGotoPlayStore;
    this.cardContainer = cardContainer;
    this.ivAlert = ivAlert;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it directly.
   */
  @NonNull
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without being attached, so bind receives the layout's own top view and
    // not parent.
    View root = inflater.inflate(R.layout.app_integrity_failed_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds the first id that was not found.
    int id;
    // Lookups run from btnCloseApp to tvTitle, and only the first missing one is reported.
    missingId: {
      MyLanguageTextView btnCloseApp = ViewBindings.findChildViewById(rootView, R.id.btnCloseApp);
      if (btnCloseApp != null) {
        MyLanguageTextView btnGotoPlayStore = ViewBindings.findChildViewById(rootView, R.id.btnGotoPlayStore);
        if (btnGotoPlayStore != null) {
          MyThemeCardView cardContainer = ViewBindings.findChildViewById(rootView, R.id.cardContainer);
          if (cardContainer != null) {
            ImageView ivAlert = ViewBindings.findChildViewById(rootView, R.id.ivAlert);
            if (ivAlert != null) {
              MyLanguageTextView tvDescription = ViewBindings.findChildViewById(rootView, R.id.tvDescription);
              if (tvDescription != null) {
                MyLanguageTextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tvTitle);
                if (tvTitle != null) {
                  // The cast means bind accepts only a ConstraintLayout root; any other root type
                  // throws ClassCastException even when all six ids are present.
                  return new DialogLayoutBinding((ConstraintLayout) rootView, btnCloseApp,
                      btnGotoPlayStore, cardContainer, ivAlert, tvDescription, tvTitle);
                }
                id = R.id.tvTitle;
                break missingId;
              }
              id = R.id.tvDescription;
              break missingId;
            }
            id = R.id.ivAlert;
            break missingId;
          }
          id = R.id.cardContainer;
          break missingId;
        }
        id = R.id.btnGotoPlayStore;
        break missingId;
      }
      // For example, a tree with none of the six ids stops here after one lookup, and the message
      // names btnCloseApp.
      id = R.id.btnCloseApp;
    }
    // getResourceName gives the id in package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
