/*
 * Binds layout_header_title, whose root is the title text view itself. bind therefore needs no
 * child lookups and stores the one view in both rootView and titleView.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;

public final class LayoutHeaderTitleBinding {
  public final MyLanguageTextView rootView;

  public final MyLanguageTextView titleView;

  public LayoutHeaderTitleBinding(MyLanguageTextView rootView,
      MyLanguageTextView titleView) {
    this.rootView = rootView;
    this.titleView = titleView;
  }

  public MyLanguageTextView getRoot() {
    return rootView;
  }

  public static LayoutHeaderTitleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutHeaderTitleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_header_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutHeaderTitleBinding bind(View rootView) {
    // With no lookup before it, the cast below would let null through and yield a holder with null
    // fields, so null is rejected here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MyLanguageTextView titleView = (MyLanguageTextView) rootView;

    return new LayoutHeaderTitleBinding(titleView, titleView);
  }
}
