/*
 * Maps the activity_notch_border_animation layout onto final, typed fields: a
 * GradientBorderAnimation preview, paired style rows, plus and minus image buttons, seek bars, a
 * switch, a color card and a RecyclerView. inflate produces the view tree and forwards its root to
 * bind. bind resolves twenty-six children by id in a fixed order, takes the root itself as
 * mainRoot, and builds the binding only when none are missing. The first absent id stops binding
 * with a NullPointerException that names it, and a view of the wrong type stops it with a
 * ClassCastException.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeImageView;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeSeekBar;
import com.zentenix.notchscreenviex.customviews.GradientBorderAnimation;
import com.zentenix.notchscreenviex.weatherpkgs.customView.SwitchView;

import androidx.viewbinding.ViewBindings;

public final class NotchBorderAnimationBinding {
  /**
   * Holds the same object as mainRoot; getRoot hands it out.
   */
  @NonNull
  public final MyThemeLinearLayout rootView;

  /**
   * Typed as the custom GradientBorderAnimation view; bind's assignment casts the found view, so a
   * different view type at this id throws ClassCastException.
   */
  @NonNull
  public final GradientBorderAnimation activityBorderAnimationPreview;

  /**
   * Found by id among the descendants, unlike mainRoot, which shares the MyThemeLinearLayout type
   * but is the root itself.
   */
  @NonNull
  public final MyThemeLinearLayout addNewColor;

  /**
   * animationStyle1 and animationStyle2 each pair with a Controller row of the same number; all
   * four are looked up separately, so either half of a pair can be the one reported missing.
   */
  @NonNull
  public final ImageView animationStyle1;

  @NonNull
  public final LinearLayout animationStyle1Controller;

  @NonNull
  public final ImageView animationStyle2;

  @NonNull
  public final LinearLayout animationStyle2Controller;

  @NonNull
  public final LinearLayout backButton;

  /**
   * Both borderAnimationStyle fields are LinearLayouts, as are the two Controller rows and
   * backButton, so the constructor cannot catch these five being passed in the wrong order.
   */
  @NonNull
  public final LinearLayout borderAnimationStyle1;

  @NonNull
  public final LinearLayout borderAnimationStyle2;

  /**
   * The eight plus and minus buttons cover every pairing of Speed or Width with MultiColor or
   * SingleColor; all are MyThemeImageView, so mixing up two of them in the constructor call
   * compiles without complaint.
   */
  @NonNull
  public final MyThemeImageView btnMinusBorderAnimationSpeedMultiColor;

  @NonNull
  public final MyThemeImageView btnMinusBorderAnimationSpeedSingleColor;

  @NonNull
  public final MyThemeImageView btnMinusBorderAnimationWidthMultiColor;

  @NonNull
  public final MyThemeImageView btnMinusBorderAnimationWidthSingleColor;

  @NonNull
  public final MyThemeImageView btnPlusBorderAnimationSpeedMultiColor;

  @NonNull
  public final MyThemeImageView btnPlusBorderAnimationSpeedSingleColor;

  @NonNull
  public final MyThemeImageView btnPlusBorderAnimationWidthMultiColor;

  @NonNull
  public final MyThemeImageView btnPlusBorderAnimationWidthSingleColor;

  /**
   * Held as a MyLanguageTextView; bind's cast checks this type, whatever prefix the name carries.
   */
  @NonNull
  public final MyLanguageTextView btnResetBorderAnimation;

  /**
   * The only SwitchView in this layout.
   */
  @NonNull
  public final SwitchView imgSwitchBorderAnimation;

  /**
   * linearBorderSpeed, linerBorderThickNess and the two multicolor fields are all MyThemeSeekBar
   * and are looked up under their own ids, so renaming one id in the layout breaks bind until its
   * R.id reference changes as well.
   */
  @NonNull
  public final MyThemeSeekBar linearBorderSpeed;

  /**
   * Typed as the androidx CardView; a view of another type at this id fails bind's cast.
   */
  @NonNull
  public final CardView linearColor;

  @NonNull
  public final MyThemeSeekBar linerBorderThickNess;

  @NonNull
  public final MyThemeLinearLayout mainRoot;

  @NonNull
  public final MyThemeSeekBar multicolorSeekbarBorder;

  @NonNull
  public final MyThemeSeekBar multicolorSeekbarSpeed;

  @NonNull
  public final ImageView playBorderAnimation;

  /**
   * Looked up last, so it is reported missing only when every earlier lookup succeeded.
   */
  @NonNull
  public final RecyclerView recyclerViewBorderAnimationColors;

  /**
   * Twenty-eight parameters in the order bind passes them; the values are stored without null
   * checks, so only bind guarantees the non-null contract.
   */
  public NotchBorderAnimationBinding(@NonNull MyThemeLinearLayout rootView,
      @NonNull GradientBorderAnimation activityBorderAnimationPreview,
      @NonNull MyThemeLinearLayout addNewColor, @NonNull ImageView animationStyle1,
      @NonNull LinearLayout animationStyle1Controller, @NonNull ImageView animationStyle2,
      @NonNull LinearLayout animationStyle2Controller, @NonNull LinearLayout backButton,
      @NonNull LinearLayout borderAnimationStyle1, @NonNull LinearLayout borderAnimationStyle2,
      @NonNull MyThemeImageView btnMinusBorderAnimationSpeedMultiColor,
      @NonNull MyThemeImageView btnMinusBorderAnimationSpeedSingleColor,
      @NonNull MyThemeImageView btnMinusBorderAnimationWidthMultiColor,
      @NonNull MyThemeImageView btnMinusBorderAnimationWidthSingleColor,
      @NonNull MyThemeImageView btnPlusBorderAnimationSpeedMultiColor,
      @NonNull MyThemeImageView btnPlusBorderAnimationSpeedSingleColor,
      @NonNull MyThemeImageView btnPlusBorderAnimationWidthMultiColor,
      @NonNull MyThemeImageView btnPlusBorderAnimationWidthSingleColor,
      @NonNull MyLanguageTextView btnResetBorderAnimation,
      @NonNull SwitchView imgSwitchBorderAnimation, @NonNull MyThemeSeekBar linearBorderSpeed,
      @NonNull CardView linearColor, @NonNull MyThemeSeekBar linerBorderThickNess,
      @NonNull MyThemeLinearLayout mainRoot, @NonNull MyThemeSeekBar multicolorSeekbarBorder,
      @NonNull MyThemeSeekBar multicolorSeekbarSpeed, @NonNull ImageView playBorderAnimation,
      @NonNull RecyclerView recyclerViewBorderAnimationColors) {
    this.rootView = rootView;
    this.activityBorderAnimationPreview = activityBorderAnimationPreview;
    this.addNewColor = addNewColor;
    this.animationStyle1 = animationStyle1;
    this.animationStyle1Controller = animationStyle1Controller;
    this.animationStyle2 = animationStyle2;
    this.animationStyle2Controller = animationStyle2Controller;
    this.backButton = backButton;
    this.borderAnimationStyle1 = borderAnimationStyle1;
    this.borderAnimationStyle2 = borderAnimationStyle2;
    this.btnMinusBorderAnimationSpeedMultiColor = btnMinusBorderAnimationSpeedMultiColor;
    this.btnMinusBorderAnimationSpeedSingleColor = btnMinusBorderAnimationSpeedSingleColor;
    this.btnMinusBorderAnimationWidthMultiColor = btnMinusBorderAnimationWidthMultiColor;
    this.btnMinusBorderAnimationWidthSingleColor = btnMinusBorderAnimationWidthSingleColor;
    this.btnPlusBorderAnimationSpeedMultiColor = btnPlusBorderAnimationSpeedMultiColor;
    this.btnPlusBorderAnimationSpeedSingleColor = btnPlusBorderAnimationSpeedSingleColor;
    this.btnPlusBorderAnimationWidthMultiColor = btnPlusBorderAnimationWidthMultiColor;
    this.btnPlusBorderAnimationWidthSingleColor = btnPlusBorderAnimationWidthSingleColor;
    this.btnResetBorderAnimation = btnResetBorderAnimation;
    this.imgSwitchBorderAnimation = imgSwitchBorderAnimation;
    this.linearBorderSpeed = linearBorderSpeed;
    this.linearColor = linearColor;
    this.linerBorderThickNess = linerBorderThickNess;
    this.mainRoot = mainRoot;
    this.multicolorSeekbarBorder = multicolorSeekbarBorder;
    this.multicolorSeekbarSpeed = multicolorSeekbarSpeed;
    this.playBorderAnimation = playBorderAnimation;
    this.recyclerViewBorderAnimationColors = recyclerViewBorderAnimationColors;
  }

  @NonNull
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotchBorderAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotchBorderAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; adding to it happens on the next
    // lines and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_notch_border_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotchBorderAnimationBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the lookup, so id identifies the failure when a break leaves
    // the block. Example: if only btnResetBorderAnimation is absent, the seventeen lookups before
    // it succeed, the eighteenth breaks, and the last eight never run.
    missingId: {
      id = R.id.activityBorderAnimationPreview;
      GradientBorderAnimation activityBorderAnimationPreview = ViewBindings.findChildViewById(rootView, id);
      if (activityBorderAnimationPreview == null) {
        break missingId;
      }

      id = R.id.addNewColor;
      MyThemeLinearLayout addNewColor = ViewBindings.findChildViewById(rootView, id);
      if (addNewColor == null) {
        break missingId;
      }

      id = R.id.animationStyle1;
      ImageView animationStyle1 = ViewBindings.findChildViewById(rootView, id);
      if (animationStyle1 == null) {
        break missingId;
      }

      id = R.id.animationStyle1Controller;
      LinearLayout animationStyle1Controller = ViewBindings.findChildViewById(rootView, id);
      if (animationStyle1Controller == null) {
        break missingId;
      }

      id = R.id.animationStyle2;
      ImageView animationStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (animationStyle2 == null) {
        break missingId;
      }

      id = R.id.animationStyle2Controller;
      LinearLayout animationStyle2Controller = ViewBindings.findChildViewById(rootView, id);
      if (animationStyle2Controller == null) {
        break missingId;
      }

      id = R.id.backButton;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.borderAnimationStyle1;
      LinearLayout borderAnimationStyle1 = ViewBindings.findChildViewById(rootView, id);
      if (borderAnimationStyle1 == null) {
        break missingId;
      }

      id = R.id.borderAnimationStyle2;
      LinearLayout borderAnimationStyle2 = ViewBindings.findChildViewById(rootView, id);
      if (borderAnimationStyle2 == null) {
        break missingId;
      }

      // The eight button lookups go Minus before Plus, then Speed before Width, then MultiColor
      // before SingleColor, so with several of them missing the one reported is the earliest in
      // that order.
      id = R.id.btnMinusBorderAnimationSpeedMultiColor;
      MyThemeImageView btnMinusBorderAnimationSpeedMultiColor = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusBorderAnimationSpeedMultiColor == null) {
        break missingId;
      }

      id = R.id.btnMinusBorderAnimationSpeedSingleColor;
      MyThemeImageView btnMinusBorderAnimationSpeedSingleColor = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusBorderAnimationSpeedSingleColor == null) {
        break missingId;
      }

      id = R.id.btnMinusBorderAnimationWidthMultiColor;
      MyThemeImageView btnMinusBorderAnimationWidthMultiColor = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusBorderAnimationWidthMultiColor == null) {
        break missingId;
      }

      id = R.id.btnMinusBorderAnimationWidthSingleColor;
      MyThemeImageView btnMinusBorderAnimationWidthSingleColor = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusBorderAnimationWidthSingleColor == null) {
        break missingId;
      }

      id = R.id.btnPlusBorderAnimationSpeedMultiColor;
      MyThemeImageView btnPlusBorderAnimationSpeedMultiColor = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusBorderAnimationSpeedMultiColor == null) {
        break missingId;
      }

      id = R.id.btnPlusBorderAnimationSpeedSingleColor;
      MyThemeImageView btnPlusBorderAnimationSpeedSingleColor = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusBorderAnimationSpeedSingleColor == null) {
        break missingId;
      }

      id = R.id.btnPlusBorderAnimationWidthMultiColor;
      MyThemeImageView btnPlusBorderAnimationWidthMultiColor = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusBorderAnimationWidthMultiColor == null) {
        break missingId;
      }

      id = R.id.btnPlusBorderAnimationWidthSingleColor;
      MyThemeImageView btnPlusBorderAnimationWidthSingleColor = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusBorderAnimationWidthSingleColor == null) {
        break missingId;
      }

      id = R.id.btnResetBorderAnimation;
      MyLanguageTextView btnResetBorderAnimation = ViewBindings.findChildViewById(rootView, id);
      if (btnResetBorderAnimation == null) {
        break missingId;
      }

      id = R.id.imgSwitchBorderAnimation;
      SwitchView imgSwitchBorderAnimation = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchBorderAnimation == null) {
        break missingId;
      }

      // The three lookups from here run before mainRoot is taken, and the last four after it; the
      // split only mirrors field order and does not change what is checked.
      id = R.id.linearBorderSpeed;
      MyThemeSeekBar linearBorderSpeed = ViewBindings.findChildViewById(rootView, id);
      if (linearBorderSpeed == null) {
        break missingId;
      }

      id = R.id.linearColor;
      CardView linearColor = ViewBindings.findChildViewById(rootView, id);
      if (linearColor == null) {
        break missingId;
      }

      id = R.id.linerBorderThickNess;
      MyThemeSeekBar linerBorderThickNess = ViewBindings.findChildViewById(rootView, id);
      if (linerBorderThickNess == null) {
        break missingId;
      }

      // Taken from the root because findChildViewById searches only below it; a root that is not a
      // MyThemeLinearLayout throws ClassCastException here.
      MyThemeLinearLayout mainRoot = (MyThemeLinearLayout) rootView;

      id = R.id.multicolorSeekbarBorder;
      MyThemeSeekBar multicolorSeekbarBorder = ViewBindings.findChildViewById(rootView, id);
      if (multicolorSeekbarBorder == null) {
        break missingId;
      }

      id = R.id.multicolorSeekbarSpeed;
      MyThemeSeekBar multicolorSeekbarSpeed = ViewBindings.findChildViewById(rootView, id);
      if (multicolorSeekbarSpeed == null) {
        break missingId;
      }

      id = R.id.playBorderAnimation;
      ImageView playBorderAnimation = ViewBindings.findChildViewById(rootView, id);
      if (playBorderAnimation == null) {
        break missingId;
      }

      id = R.id.recyclerViewBorderAnimationColors;
      RecyclerView recyclerViewBorderAnimationColors = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewBorderAnimationColors == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups are non-null; the root goes in twice, once as
      // rootView and once as mainRoot.
      return new NotchBorderAnimationBinding((MyThemeLinearLayout) rootView,
          activityBorderAnimationPreview, addNewColor, animationStyle1, animationStyle1Controller,
          animationStyle2, animationStyle2Controller, backButton, borderAnimationStyle1,
          borderAnimationStyle2, btnMinusBorderAnimationSpeedMultiColor,
          btnMinusBorderAnimationSpeedSingleColor, btnMinusBorderAnimationWidthMultiColor,
          btnMinusBorderAnimationWidthSingleColor, btnPlusBorderAnimationSpeedMultiColor,
          btnPlusBorderAnimationSpeedSingleColor, btnPlusBorderAnimationWidthMultiColor,
          btnPlusBorderAnimationWidthSingleColor, btnResetBorderAnimation,
          imgSwitchBorderAnimation, linearBorderSpeed, linearColor, linerBorderThickNess, mainRoot,
          multicolorSeekbarBorder, multicolorSeekbarSpeed, playBorderAnimation,
          recyclerViewBorderAnimationColors);
    }
    // getResourceName turns the failed id into its package:type/entry form, for example one ending
    // in id/playBorderAnimation when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
