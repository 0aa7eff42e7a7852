/*
 * Binds the views of the music settings layout to typed fields. inflate creates the layout and
 * passes its root to bind, which looks up every required child by ID in a fixed order and either
 * builds the binding or throws, naming the first view not found. A binding built through bind
 * therefore holds a non-null reference in each field, and getRoot returns the inflated root.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the music settings screen that it reaches through the binding; the switches of the option rows it looks up with findViewById.
 */
public final class ActivityMusicBinding {
  /**
   * Root of the inflated layout and the value getRoot returns; it is the same view bind was given,
   * not a copy.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Looked up under the ID backButton, not under a name matching the field.
   */
  @NonNull
  public final LinearLayout btnBack;

  @NonNull
  public final ImageView imgFastForward;

  @NonNull
  public final ImageView imgFastRewind;

  @NonNull
  public final ImageView imgMusicDisc;

  /**
   * Looked up under the ID imgSwitchMusicMain, not under a name matching the field.
   */
  @NonNull
  public final ImageView imgMusicSwitch;

  @NonNull
  public final ImageView imgPreviewNext;

  @NonNull
  public final ImageView imgPreviewPlay;

  @NonNull
  public final ImageView imgPreviewPrevious;

  @NonNull
  public final RelativeLayout layoutNotchPreview;

  @NonNull
  public final ProgressBar progressPreview;

  @NonNull
  public final TextView txtAppCount;

  @NonNull
  public final TextView txtPreviewArtist;

  @NonNull
  public final TextView txtPreviewDuration;

  @NonNull
  public final TextView txtPreviewElapsed;

  @NonNull
  public final TextView txtPreviewTitle;

  /**
   * Stores the references as given, with no checks. bind is the path that checks them.
   */
  public ActivityMusicBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnBack,
      @NonNull ImageView imgFastForward,
      @NonNull ImageView imgFastRewind,
      @NonNull ImageView imgMusicDisc,
      @NonNull ImageView imgMusicSwitch,
      @NonNull ImageView imgPreviewNext,
      @NonNull ImageView imgPreviewPlay,
      @NonNull ImageView imgPreviewPrevious,
      @NonNull RelativeLayout layoutNotchPreview,
      @NonNull ProgressBar progressPreview,
      @NonNull TextView txtAppCount,
      @NonNull TextView txtPreviewArtist,
      @NonNull TextView txtPreviewDuration,
      @NonNull TextView txtPreviewElapsed,
      @NonNull TextView txtPreviewTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.imgFastForward = imgFastForward;
    this.imgFastRewind = imgFastRewind;
    this.imgMusicDisc = imgMusicDisc;
    this.imgMusicSwitch = imgMusicSwitch;
    this.imgPreviewNext = imgPreviewNext;
    this.imgPreviewPlay = imgPreviewPlay;
    this.imgPreviewPrevious = imgPreviewPrevious;
    this.layoutNotchPreview = layoutNotchPreview;
    this.progressPreview = progressPreview;
    this.txtAppCount = txtAppCount;
    this.txtPreviewArtist = txtPreviewArtist;
    this.txtPreviewDuration = txtPreviewDuration;
    this.txtPreviewElapsed = txtPreviewElapsed;
    this.txtPreviewTitle = txtPreviewTitle;
  }

  /**
   * Creates nothing; it returns the root that bind received.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMusicBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no parent to be resolved against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, because inflating
    // with attachment returns the parent instead of the layout root, and bind needs the root
    // itself.
    View root = inflater.inflate(R.layout.activity_music, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMusicBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so it is still in scope after a break, where the error
    // message is built from it.
    int id;
    // id is set before every lookup, so after a break it still holds the ID of the view that was
    // missing.
    missingId: {
      // Lookups run in field order, and the first one that fails ends the search, so only one
      // missing view is ever reported. For example, with both imgFastForward and txtAppCount
      // absent, the message names imgFastForward.
      id = R.id.backButton;
      LinearLayout btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.imgFastForward;
      ImageView imgFastForward = ViewBindings.findChildViewById(rootView, id);
      if (imgFastForward == null) {
        break missingId;
      }

      id = R.id.imgFastRewind;
      ImageView imgFastRewind = ViewBindings.findChildViewById(rootView, id);
      if (imgFastRewind == null) {
        break missingId;
      }

      id = R.id.imgMusicDisc;
      ImageView imgMusicDisc = ViewBindings.findChildViewById(rootView, id);
      if (imgMusicDisc == null) {
        break missingId;
      }

      id = R.id.imgSwitchMusicMain;
      ImageView imgMusicSwitch = ViewBindings.findChildViewById(rootView, id);
      if (imgMusicSwitch == null) {
        break missingId;
      }

      id = R.id.imgPreviewNext;
      ImageView imgPreviewNext = ViewBindings.findChildViewById(rootView, id);
      if (imgPreviewNext == null) {
        break missingId;
      }

      id = R.id.imgPreviewPlay;
      ImageView imgPreviewPlay = ViewBindings.findChildViewById(rootView, id);
      if (imgPreviewPlay == null) {
        break missingId;
      }

      id = R.id.imgPreviewPrevious;
      ImageView imgPreviewPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imgPreviewPrevious == null) {
        break missingId;
      }

      id = R.id.layoutNotchPreview;
      RelativeLayout layoutNotchPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotchPreview == null) {
        break missingId;
      }

      id = R.id.progressPreview;
      ProgressBar progressPreview = ViewBindings.findChildViewById(rootView, id);
      if (progressPreview == null) {
        break missingId;
      }

      id = R.id.txtAppCount;
      TextView txtAppCount = ViewBindings.findChildViewById(rootView, id);
      if (txtAppCount == null) {
        break missingId;
      }

      id = R.id.txtPreviewArtist;
      TextView txtPreviewArtist = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewArtist == null) {
        break missingId;
      }

      id = R.id.txtPreviewDuration;
      TextView txtPreviewDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewDuration == null) {
        break missingId;
      }

      id = R.id.txtPreviewElapsed;
      TextView txtPreviewElapsed = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewElapsed == null) {
        break missingId;
      }

      id = R.id.txtPreviewTitle;
      TextView txtPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPreviewTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view. The cast of rootView is the one step
      // left unchecked: a root of another type throws ClassCastException here instead of the
      // missing-view error.
      return new ActivityMusicBinding((ConstraintLayout) rootView, btnBack, imgFastForward, imgFastRewind, imgMusicDisc, imgMusicSwitch, imgPreviewNext, imgPreviewPlay, imgPreviewPrevious, layoutNotchPreview, progressPreview, txtAppCount, txtPreviewArtist, txtPreviewDuration, txtPreviewElapsed, txtPreviewTitle);
    }
    // The numeric ID is turned into its full resource name, in the form package:id/entry, so the
    // message shows which view is missing, such as one ending in id/txtPreviewTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
