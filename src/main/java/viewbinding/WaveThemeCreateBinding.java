/*
 * Gives the wave theme editor typed access to twenty-four child views of
 * activity_wave_theme_create plus its ConstraintLayout root. inflate builds the tree and hands the
 * root to bind, which looks each child up by ID in a fixed order. If one is not found, bind stops
 * and throws a NullPointerException naming it; otherwise it passes everything to the constructor.
 * Many fields are named apart from their IDs, so the lookup in bind, not the field name, tells
 * which view a field holds; owlPanel, for example, comes from R.id.layOwl and wavePanel from
 * R.id.layOther.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zentenix.notchscreenviex.WaveView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the wave theme editor that the screen reaches through the binding; the preview views it looks up with findViewById.
 */
public final class WaveThemeCreateBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowA;

  @NonNull
  public final ImageView arrowB;

  @NonNull
  public final ImageView arrowF;

  @NonNull
  public final ImageView arrowZ;

  /**
   * Bound from R.id.ic_fillColor.
   */
  @NonNull
  public final ImageView backgroundPreview;

  /**
   * Plain View, so any view type with the dimOverlay ID is accepted.
   */
  @NonNull
  public final View dimOverlay;

  /**
   * Bound from R.id.rabtnDouble; its single-click counterpart comes from R.id.rabtnSingle. This
   * class does not group the two buttons.
   */
  @NonNull
  public final RadioButton doubleClickButton;

  @NonNull
  public final LinearLayout doubleClickLayout;

  /**
   * levelText1 and levelText2 come from R.id.tvPer and R.id.tvPer2, the same ID names
   * WaveThemeBinding binds as tvPer and tvPer2.
   */
  @NonNull
  public final TextView levelText1;

  @NonNull
  public final TextView levelText2;

  /**
   * Bound from R.id.layOwl, while wavePanel comes from R.id.layOther.
   */
  @NonNull
  public final ConstraintLayout owlPanel;

  @NonNull
  public final RadioButton singleClickButton;

  @NonNull
  public final LinearLayout singleClickLayout;

  /**
   * Each tab pairs a button with a layout. A comes from layWakup and layWakupexpanded, and B from
   * laytextcolor and laytextcolorexpanded. F comes from laytextstyle and laytextstyleexpended, and
   * Z from layfillcolor and layfillcolorexpanded.
   */
  @NonNull
  public final LinearLayout tabAButton;

  @NonNull
  public final LinearLayout tabALayout;

  @NonNull
  public final LinearLayout tabBButton;

  @NonNull
  public final LinearLayout tabBLayout;

  @NonNull
  public final LinearLayout tabFButton;

  @NonNull
  public final LinearLayout tabFLayout;

  @NonNull
  public final LinearLayout tabZButton;

  @NonNull
  public final LinearLayout tabZLayout;

  /**
   * Bound from R.id.ic_textColor.
   */
  @NonNull
  public final ImageView textColorPreview;

  @NonNull
  public final ConstraintLayout wavePanel;

  /**
   * Bound from R.id.waveView1; no lookup in this class uses R.id.waveView.
   */
  @NonNull
  public final WaveView waveViewB;

  /**
   * Stores the references as given, with no checks. bind is the path that checks them.
   */
  public WaveThemeCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowA,
      @NonNull ImageView arrowB,
      @NonNull ImageView arrowF,
      @NonNull ImageView arrowZ,
      @NonNull ImageView backgroundPreview,
      @NonNull View dimOverlay,
      @NonNull RadioButton doubleClickButton,
      @NonNull LinearLayout doubleClickLayout,
      @NonNull TextView levelText1,
      @NonNull TextView levelText2,
      @NonNull ConstraintLayout owlPanel,
      @NonNull RadioButton singleClickButton,
      @NonNull LinearLayout singleClickLayout,
      @NonNull LinearLayout tabAButton,
      @NonNull LinearLayout tabALayout,
      @NonNull LinearLayout tabBButton,
      @NonNull LinearLayout tabBLayout,
      @NonNull LinearLayout tabFButton,
      @NonNull LinearLayout tabFLayout,
      @NonNull LinearLayout tabZButton,
      @NonNull LinearLayout tabZLayout,
      @NonNull ImageView textColorPreview,
      @NonNull ConstraintLayout wavePanel,
      @NonNull WaveView waveViewB) {
    this.rootView = rootView;
    this.arrowA = arrowA;
    this.arrowB = arrowB;
    this.arrowF = arrowF;
    this.arrowZ = arrowZ;
    this.backgroundPreview = backgroundPreview;
    this.dimOverlay = dimOverlay;
    this.doubleClickButton = doubleClickButton;
    this.doubleClickLayout = doubleClickLayout;
    this.levelText1 = levelText1;
    this.levelText2 = levelText2;
    this.owlPanel = owlPanel;
    this.singleClickButton = singleClickButton;
    this.singleClickLayout = singleClickLayout;
    this.tabAButton = tabAButton;
    this.tabALayout = tabALayout;
    this.tabBButton = tabBButton;
    this.tabBLayout = tabBLayout;
    this.tabFButton = tabFButton;
    this.tabFLayout = tabFLayout;
    this.tabZButton = tabZButton;
    this.tabZLayout = tabZLayout;
    this.textColorPreview = textColorPreview;
    this.wavePanel = wavePanel;
    this.waveViewB = waveViewB;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaveThemeCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root receives no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaveThemeCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false and then calling addView attaches the root once.
    // A true flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_wave_theme_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaveThemeCreateBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it still holds the ID of the view that was
    // missing.
    missingId: {
      // Arrows are looked up first, in the order A, B, F, Z, and the first of them missing is the
      // one reported. A view found with a type other than its field's throws ClassCastException at
      // the assignment, not the NullPointerException below.
      id = R.id.arrowA;
      ImageView arrowA = ViewBindings.findChildViewById(rootView, id);
      if (arrowA == null) {
        break missingId;
      }

      id = R.id.arrowB;
      ImageView arrowB = ViewBindings.findChildViewById(rootView, id);
      if (arrowB == null) {
        break missingId;
      }

      id = R.id.arrowF;
      ImageView arrowF = ViewBindings.findChildViewById(rootView, id);
      if (arrowF == null) {
        break missingId;
      }

      id = R.id.arrowZ;
      ImageView arrowZ = ViewBindings.findChildViewById(rootView, id);
      if (arrowZ == null) {
        break missingId;
      }

      id = R.id.ic_fillColor;
      ImageView backgroundPreview = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPreview == null) {
        break missingId;
      }

      id = R.id.dimOverlay;
      View dimOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dimOverlay == null) {
        break missingId;
      }

      id = R.id.rabtnDouble;
      RadioButton doubleClickButton = ViewBindings.findChildViewById(rootView, id);
      if (doubleClickButton == null) {
        break missingId;
      }

      id = R.id.linDoubleClick;
      LinearLayout doubleClickLayout = ViewBindings.findChildViewById(rootView, id);
      if (doubleClickLayout == null) {
        break missingId;
      }

      // The level texts use the tvPer IDs, so if the layout lacks R.id.tvPer the message names
      // tvPer, not levelText1.
      id = R.id.tvPer;
      TextView levelText1 = ViewBindings.findChildViewById(rootView, id);
      if (levelText1 == null) {
        break missingId;
      }

      id = R.id.tvPer2;
      TextView levelText2 = ViewBindings.findChildViewById(rootView, id);
      if (levelText2 == null) {
        break missingId;
      }

      id = R.id.layOwl;
      ConstraintLayout owlPanel = ViewBindings.findChildViewById(rootView, id);
      if (owlPanel == null) {
        break missingId;
      }

      id = R.id.rabtnSingle;
      RadioButton singleClickButton = ViewBindings.findChildViewById(rootView, id);
      if (singleClickButton == null) {
        break missingId;
      }

      id = R.id.linSingleClick;
      LinearLayout singleClickLayout = ViewBindings.findChildViewById(rootView, id);
      if (singleClickLayout == null) {
        break missingId;
      }

      // Tab lookups go button then layout for each tab, so a missing button is reported before its
      // layout.
      id = R.id.layWakup;
      LinearLayout tabAButton = ViewBindings.findChildViewById(rootView, id);
      if (tabAButton == null) {
        break missingId;
      }

      id = R.id.layWakupexpanded;
      LinearLayout tabALayout = ViewBindings.findChildViewById(rootView, id);
      if (tabALayout == null) {
        break missingId;
      }

      id = R.id.laytextcolor;
      LinearLayout tabBButton = ViewBindings.findChildViewById(rootView, id);
      if (tabBButton == null) {
        break missingId;
      }

      id = R.id.laytextcolorexpanded;
      LinearLayout tabBLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabBLayout == null) {
        break missingId;
      }

      id = R.id.laytextstyle;
      LinearLayout tabFButton = ViewBindings.findChildViewById(rootView, id);
      if (tabFButton == null) {
        break missingId;
      }

      id = R.id.laytextstyleexpended;
      LinearLayout tabFLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabFLayout == null) {
        break missingId;
      }

      id = R.id.layfillcolor;
      LinearLayout tabZButton = ViewBindings.findChildViewById(rootView, id);
      if (tabZButton == null) {
        break missingId;
      }

      id = R.id.layfillcolorexpanded;
      LinearLayout tabZLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabZLayout == null) {
        break missingId;
      }

      id = R.id.ic_textColor;
      ImageView textColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (textColorPreview == null) {
        break missingId;
      }

      id = R.id.layOther;
      ConstraintLayout wavePanel = ViewBindings.findChildViewById(rootView, id);
      if (wavePanel == null) {
        break missingId;
      }

      id = R.id.waveView1;
      WaveView waveViewB = ViewBindings.findChildViewById(rootView, id);
      if (waveViewB == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all twenty-four lookups pass, so a root of
      // another type fails here with ClassCastException.
      return new WaveThemeCreateBinding((ConstraintLayout) rootView, arrowA, arrowB, arrowF, arrowZ, backgroundPreview, dimOverlay, doubleClickButton, doubleClickLayout, levelText1, levelText2, owlPanel, singleClickButton, singleClickLayout, tabAButton, tabALayout, tabBButton, tabBLayout, tabFButton, tabFLayout, tabZButton, tabZLayout, textColorPreview, wavePanel, waveViewB);
    }
    // Reached only through a break; id still holds the failed lookup's ID, turned into its
    // package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
