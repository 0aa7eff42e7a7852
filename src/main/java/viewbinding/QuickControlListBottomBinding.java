/*
 * Binds the quick_control_list_bottom_layout. inflate builds the tree and forwards it to bind,
 * which looks up ten child views by id and builds the holder around them and the root. bind also
 * works on a tree inflated elsewhere, provided the root is a MyThemeRelativeLayout and every id is
 * present. Otherwise it throws before any holder exists.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeCardView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeImageView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeRelativeLayout;

import androidx.viewbinding.ViewBindings;

public final class QuickControlListBottomBinding {
  public final MyThemeRelativeLayout rootView;

  public final MyThemeCardView btnClose;

  public final EditText etSearch;

  public final MyLanguageTextView headerTitle;

  public final MyThemeImageView ivSearch;

  public final LinearLayout loadingLayout;

  public final RecyclerView rvRecycleView;

  public final MyThemeLinearLayout searchFrame;

  /**
   * Bound from the resource id text_bg. This is the only lookup here whose id spelling differs
   * from its field name.
   */
  public final LinearLayout textBg;

  public final MyLanguageTextView tvDec;

  public final MyLanguageTextView tvNoAppFound;

  public QuickControlListBottomBinding(MyThemeRelativeLayout rootView,
      MyThemeCardView btnClose, EditText etSearch,
      MyLanguageTextView headerTitle, MyThemeImageView ivSearch,
      LinearLayout loadingLayout, RecyclerView rvRecycleView,
      MyThemeLinearLayout searchFrame, LinearLayout textBg,
      MyLanguageTextView tvDec, MyLanguageTextView tvNoAppFound) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.etSearch = etSearch;
    this.headerTitle = headerTitle;
    this.ivSearch = ivSearch;
    this.loadingLayout = loadingLayout;
    this.rvRecycleView = rvRecycleView;
    this.searchFrame = searchFrame;
    this.textBg = textBg;
    this.tvDec = tvDec;
    this.tvNoAppFound = tvNoAppFound;
  }

  public MyThemeRelativeLayout getRoot() {
    return rootView;
  }

  public static QuickControlListBottomBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static QuickControlListBottomBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, not by the inflater, so the parent only supplies layout
    // parameters. A null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.quick_control_list_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order, and the first missing view decides the reported id. With
   * loadingLayout and tvNoAppFound both absent, the message names loadingLayout, and later views
   * are never looked up.
   */
  public static QuickControlListBottomBinding bind(View rootView) {
    int id;
    // A missing view leaves the block with id set to that view's id.
    missingId: {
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

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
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

      id = R.id.tvDec;
      MyLanguageTextView tvDec = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDec == null) {
        break missingId;
      }

      id = R.id.tvNoAppFound;
      MyLanguageTextView tvNoAppFound = (MyLanguageTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoAppFound == null) {
        break missingId;
      }

      // The root cast happens only after all ten children are found. A root of the wrong type
      // therefore surfaces as ClassCastException here, not as the missing-view exception below. On
      // success no field of the holder is null.
      return new QuickControlListBottomBinding((MyThemeRelativeLayout) rootView, btnClose, etSearch,
          headerTitle, ivSearch, loadingLayout, rvRecycleView, searchFrame, textBg, tvDec,
          tvNoAppFound);
    }
    // Only the break statements lead here. id still holds the id of the view that failed, and
    // getResourceName turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
