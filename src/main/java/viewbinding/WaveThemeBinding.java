/*
 * Exposes the views of activity_show_wave_theme as typed fields. inflate creates the tree, and
 * bind looks up twenty-one children by ID and passes them with the root to the constructor.
 * getRoot returns the root as a ConstraintLayout. The lookups follow a fixed order and stop at the
 * first ID not found, which is thrown as a NullPointerException carrying that ID's resource name.
 * Date, time and percent texts and WaveView instances come in pairs, each member bound from its
 * own ID.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zentenix.notchscreenviex.WaveView;
import eightbitlab.com.blurview.BlurView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the full-screen wave theme (charging animation and preview). Same layout as ShowWaveBinding; batteryGroup and batteryGroup2 are the cvDate1 and cvDate2 groups and touchArea is the view with id view.
 */
public final class WaveThemeBinding {
  /**
   * The root must be a ConstraintLayout, since bind casts it after the lookups.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout batteryGroup;

  @NonNull
  public final ConstraintLayout batteryGroup2;

  /**
   * BlurView bound from R.id.blure; this class only stores it and sets up nothing on it.
   */
  @NonNull
  public final BlurView blurView;

  @NonNull
  public final CardView btnEdit;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout layOther;

  @NonNull
  public final ConstraintLayout layOwl;

  @NonNull
  public final LinearLayout lnlEdtApp;

  /**
   * Bound as a plain View, so any view type with this ID is accepted.
   */
  @NonNull
  public final View touchArea;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDate2;

  @NonNull
  public final TextView tvPer;

  @NonNull
  public final TextView tvPer2;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTime2;

  @NonNull
  public final TextView txtApply;

  /**
   * waveView and waveView1 are separate instances from separate IDs. WaveThemeCreateBinding binds
   * the waveView1 ID name as its waveViewB, in its own layout.
   */
  @NonNull
  public final WaveView waveView;

  @NonNull
  public final WaveView waveView1;

  /**
   * Stores the references as given, with no checks. bind is the path that checks them.
   */
  public WaveThemeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout batteryGroup,
      @NonNull ConstraintLayout batteryGroup2,
      @NonNull BlurView blurView,
      @NonNull CardView btnEdit,
      @NonNull CardView cardView,
      @NonNull ImageView checkIcon,
      @NonNull ImageView imageView,
      @NonNull ConstraintLayout layOther,
      @NonNull ConstraintLayout layOwl,
      @NonNull LinearLayout lnlEdtApp,
      @NonNull View touchArea,
      @NonNull TextView tvDate,
      @NonNull TextView tvDate2,
      @NonNull TextView tvPer,
      @NonNull TextView tvPer2,
      @NonNull TextView tvStatus,
      @NonNull TextView tvTime,
      @NonNull TextView tvTime2,
      @NonNull TextView txtApply,
      @NonNull WaveView waveView,
      @NonNull WaveView waveView1) {
    this.rootView = rootView;
    this.batteryGroup = batteryGroup;
    this.batteryGroup2 = batteryGroup2;
    this.blurView = blurView;
    this.btnEdit = btnEdit;
    this.cardView = cardView;
    this.checkIcon = checkIcon;
    this.imageView = imageView;
    this.layOther = layOther;
    this.layOwl = layOwl;
    this.lnlEdtApp = lnlEdtApp;
    this.touchArea = touchArea;
    this.tvDate = tvDate;
    this.tvDate2 = tvDate2;
    this.tvPer = tvPer;
    this.tvPer2 = tvPer2;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
    this.tvTime2 = tvTime2;
    this.txtApply = txtApply;
    this.waveView = waveView;
    this.waveView1 = waveView1;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaveThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaveThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here, and attaching is left to the addView below, so
    // it happens at most once. bind runs after that, so a missing view throws with the root
    // already added to parent.
    View root = inflater.inflate(R.layout.activity_show_wave_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaveThemeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it still holds the ID of the view that was
    // missing.
    missingId: {
      // The battery groups are searched first, so a layout lacking cvDate1 is reported as cvDate1
      // even if later views are missing too. A view with the right ID but another type throws
      // ClassCastException at its typed assignment instead.
      id = R.id.cvDate1;
      ConstraintLayout batteryGroup = ViewBindings.findChildViewById(rootView, id);
      if (batteryGroup == null) {
        break missingId;
      }

      id = R.id.cvDate2;
      ConstraintLayout batteryGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (batteryGroup2 == null) {
        break missingId;
      }

      id = R.id.blure;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      CardView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.ic_check;
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layOther;
      ConstraintLayout layOther = ViewBindings.findChildViewById(rootView, id);
      if (layOther == null) {
        break missingId;
      }

      id = R.id.layOwl;
      ConstraintLayout layOwl = ViewBindings.findChildViewById(rootView, id);
      if (layOwl == null) {
        break missingId;
      }

      id = R.id.lnlEdtApp;
      LinearLayout lnlEdtApp = ViewBindings.findChildViewById(rootView, id);
      if (lnlEdtApp == null) {
        break missingId;
      }

      id = R.id.view;
      View touchArea = ViewBindings.findChildViewById(rootView, id);
      if (touchArea == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDate2;
      TextView tvDate2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDate2 == null) {
        break missingId;
      }

      id = R.id.tvPer;
      TextView tvPer = ViewBindings.findChildViewById(rootView, id);
      if (tvPer == null) {
        break missingId;
      }

      id = R.id.tvPer2;
      TextView tvPer2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPer2 == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTime2;
      TextView tvTime2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTime2 == null) {
        break missingId;
      }

      id = R.id.txt_apply;
      TextView txtApply = ViewBindings.findChildViewById(rootView, id);
      if (txtApply == null) {
        break missingId;
      }

      // The two WaveView lookups close the sequence, so reaching the constructor call means all
      // twenty-one children were found.
      id = R.id.waveView;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      id = R.id.waveView1;
      WaveView waveView1 = ViewBindings.findChildViewById(rootView, id);
      if (waveView1 == null) {
        break missingId;
      }

      // Positional call: argument order must match the constructor's parameters, which follow the
      // lookup order after the root.
      return new WaveThemeBinding((ConstraintLayout) rootView, batteryGroup, batteryGroup2, blurView, btnEdit, cardView, checkIcon, imageView, layOther, layOwl, lnlEdtApp, touchArea, tvDate, tvDate2, tvPer, tvPer2, tvStatus, tvTime, tvTime2, txtApply, waveView, waveView1);
    }
    // Reachable only via a break; id is the failed lookup's ID, which getResourceName converts to
    // package:type/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
