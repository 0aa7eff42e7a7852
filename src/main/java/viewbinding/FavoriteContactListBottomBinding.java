/*
 * Binds the favorite_contact_list_bottom_view layout. inflate builds the view tree and passes it
 * to bind, which resolves twelve child views by id, casts the root and constructs the holder with
 * fourteen references. Callers that already have the inflated tree can call bind directly. The
 * root is stored twice, as rootView and as mainLayout, so both fields name the same
 * MyThemeRelativeLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeCardView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeImageView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeRelativeLayout;

import androidx.viewbinding.ViewBindings;

public final class FavoriteContactListBottomBinding {
  public final MyThemeRelativeLayout rootView;

  public final MyLanguageTextView btnAddContact;

  public final MyThemeCardView btnClose;

  public final EditText etSearch;

  public final MyThemeRelativeLayout mainLayout;

  public final MyLanguageTextView headerTitle;

  public final MyThemeImageView ivSearch;

  public final ProgressBar progress;

  public final RecyclerView rvRecycleView;

  public final MyThemeLinearLayout searchFrame;

  /**
   * Bound from the resource id text_bg. This is the only lookup here whose id spelling differs
   * from its field name, so renaming one without the other breaks the lookup.
   */
  public final LinearLayout textBg;

  public final MyLanguageTextView tvAddedContactTitle;

  public final MyLanguageTextView tvDec;

  public final MyLanguageTextView tvNoContactFound;

  public FavoriteContactListBottomBinding(MyThemeRelativeLayout rootView,
      MyLanguageTextView btnAddContact, MyThemeCardView btnClose,
      EditText etSearch, MyThemeRelativeLayout mainLayout,
      MyLanguageTextView headerTitle, MyThemeImageView ivSearch,
      ProgressBar progress, RecyclerView rvRecycleView,
      MyThemeLinearLayout searchFrame, LinearLayout textBg,
      MyLanguageTextView tvAddedContactTitle, MyLanguageTextView tvDec,
      MyLanguageTextView tvNoContactFound) {
    this.rootView = rootView;
    this.btnAddContact = btnAddContact;
    this.btnClose = btnClose;
    this.etSearch = etSearch;
    this.mainLayout = mainLayout;
    this.headerTitle = headerTitle;
    this.ivSearch = ivSearch;
    this.progress = progress;
    this.rvRecycleView = rvRecycleView;
    this.searchFrame = searchFrame;
    this.textBg = textBg;
    this.tvAddedContactTitle = tvAddedContactTitle;
    this.tvDec = tvDec;
    this.tvNoContactFound = tvNoContactFound;
  }

  /**
   * Returns the top-level view, the same object as mainLayout, for placing in a container or
   * dialog.
   */
  public MyThemeRelativeLayout getRoot() {
    return rootView;
  }

  public static FavoriteContactListBottomBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FavoriteContactListBottomBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView call below instead of the inflater, so the parent only
    // supplies layout parameters. A null parent with attachToParent true fails there with
    // NullPointerException.
    View root = inflater.inflate(R.layout.favorite_contact_list_bottom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Views are looked up in a fixed sequence and the first absent one stops the search. A layout
   * missing both etSearch and tvDec therefore reports etSearch, and views after the failure are
   * never looked up.
   */
  public static FavoriteContactListBottomBinding bind(View rootView) {
    int id;
    // A missing view leaves the block with id set to that view's id.
    missingId: {
      id = R.id.btnAddContact;
      MyLanguageTextView btnAddContact = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.btnClose;
      MyThemeCardView btnClose = (MyThemeCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      // Taken from the root rather than a child lookup. A root of another type throws
      // ClassCastException here, but only once btnAddContact, btnClose and etSearch were all
      // found.
      MyThemeRelativeLayout mainLayout = (MyThemeRelativeLayout) rootView;

      id = R.id.headerTitle;
      MyLanguageTextView headerTitle = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      MyThemeImageView ivSearch = (MyThemeImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rvRecycleView;
      RecyclerView rvRecycleView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvRecycleView == null) {
        break missingId;
      }

      id = R.id.searchFrame;
      MyThemeLinearLayout searchFrame = (MyThemeLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchFrame == null) {
        break missingId;
      }

      id = R.id.text_bg;
      LinearLayout textBg = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (textBg == null) {
        break missingId;
      }

      id = R.id.tvAddedContactTitle;
      MyLanguageTextView tvAddedContactTitle = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddedContactTitle == null) {
        break missingId;
      }

      id = R.id.tvDec;
      MyLanguageTextView tvDec = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDec == null) {
        break missingId;
      }

      id = R.id.tvNoContactFound;
      MyLanguageTextView tvNoContactFound = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoContactFound == null) {
        break missingId;
      }

      // Every required view was found by this point, so no field of the returned holder is null.
      return new FavoriteContactListBottomBinding(mainLayout,
          btnAddContact, btnClose, etSearch, mainLayout, headerTitle, ivSearch, progress,
          rvRecycleView, searchFrame, textBg, tvAddedContactTitle, tvDec, tvNoContactFound);
    }
    // Only the break statements lead here. id still holds the failed view's id, and
    // getResourceName turns it into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
