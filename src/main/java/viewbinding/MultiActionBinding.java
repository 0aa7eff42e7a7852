/*
 * Binds the activity_mutli_action layout. inflate builds the tree, bind resolves the back button
 * and two SwitchView children by id, and the constructor stores them together with the root. bind
 * checks backButton, then imgSwitchQuickMultiSetting, then imgSwitchWeatherVolumeControl, and
 * throws on the first one absent, naming its resource id. The root doubles as mainRoot and as
 * getRoot's result, so it must be a MyThemeLinearLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.weatherpkgs.customView.SwitchView;

import androidx.viewbinding.ViewBindings;

public final class MultiActionBinding {
  @NonNull
  public final MyThemeLinearLayout rootView;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final SwitchView imgSwitchQuickMultiSetting;

  @NonNull
  public final SwitchView imgSwitchWeatherVolumeControl;

  @NonNull
  public final MyThemeLinearLayout mainRoot;

  public MultiActionBinding(@NonNull MyThemeLinearLayout rootView,
      @NonNull LinearLayout backButton, @NonNull SwitchView imgSwitchQuickMultiSetting,
      @NonNull SwitchView imgSwitchWeatherVolumeControl, @NonNull MyThemeLinearLayout mainRoot) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.imgSwitchQuickMultiSetting = imgSwitchQuickMultiSetting;
    this.imgSwitchWeatherVolumeControl = imgSwitchWeatherVolumeControl;
    this.mainRoot = mainRoot;
  }

  @NonNull
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and this method attaches by itself only when asked, so
    // bind receives the same unattached-or-attached root in both cases.
    View root = inflater.inflate(R.layout.activity_mutli_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiActionBinding bind(@NonNull View rootView) {
    int id;
    // findChildViewById searches the root's descendants; a null result breaks out of this labeled
    // block with id still holding the failed lookup.
    missingId: {
      id = R.id.backButton;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.imgSwitchQuickMultiSetting;
      SwitchView imgSwitchQuickMultiSetting = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchQuickMultiSetting == null) {
        break missingId;
      }

      id = R.id.imgSwitchWeatherVolumeControl;
      SwitchView imgSwitchWeatherVolumeControl = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchWeatherVolumeControl == null) {
        break missingId;
      }

      // Cast rather than looked up, since the lookup searches only below the root; rootView and
      // mainRoot end up as the same object.
      MyThemeLinearLayout mainRoot = (MyThemeLinearLayout) rootView;

      return new MultiActionBinding((MyThemeLinearLayout) rootView, backButton,
          imgSwitchQuickMultiSetting, imgSwitchWeatherVolumeControl, mainRoot);
    }
    // For a missing imgSwitchWeatherVolumeControl the text reads "Missing required view with ID: "
    // followed by the package-qualified name ending in id/imgSwitchWeatherVolumeControl.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
