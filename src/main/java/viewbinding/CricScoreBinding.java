/*
 * Wraps the inflated activity_cric_score layout in one object holding the root and eleven child
 * views. inflate builds the view tree and hands its root to bind. bind looks each child up by ID
 * in a fixed order and, if one is not found, throws a NullPointerException naming the first such
 * ID. Only when all eleven are found does it call the constructor. The root is kept as a plain
 * View, so bind accepts a root of any view type.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenviex.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for the live cricket score screen (R.layout.activity_cric_score): back button, the
 * "score in notch" switch, the Live / Upcoming tabs with their lists, the empty state with its
 * refresh control, and the marquee sample text.
 */
public final class CricScoreBinding {
  /**
   * Kept exactly as bind received it; unlike the other fields it is not looked up by ID, so no
   * check covers it.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final View btnBack;

  @NonNull
  public final View layoutEmpty;

  @NonNull
  public final View layoutRefresh;

  @NonNull
  public final ImageView imgRefresh;

  @NonNull
  public final RecyclerView rvLive;

  @NonNull
  public final RecyclerView rvUpcoming;

  @NonNull
  public final ImageView switchNotch;

  @NonNull
  public final TextView tabLive;

  @NonNull
  public final TextView tabUpcoming;

  @NonNull
  public final TextView txtMarquee;

  @NonNull
  public final TextView txtStatus;

  /**
   * Argument order matches the order of the lookups in bind, which passes the views positionally,
   * so reordering parameters needs the same change in that call.
   */
  public CricScoreBinding(@NonNull View rootView,
      @NonNull View btnBack,
      @NonNull View layoutEmpty,
      @NonNull View layoutRefresh,
      @NonNull ImageView imgRefresh,
      @NonNull RecyclerView rvLive,
      @NonNull RecyclerView rvUpcoming,
      @NonNull ImageView switchNotch,
      @NonNull TextView tabLive,
      @NonNull TextView tabUpcoming,
      @NonNull TextView txtMarquee,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.layoutEmpty = layoutEmpty;
    this.layoutRefresh = layoutRefresh;
    this.imgRefresh = imgRefresh;
    this.rvLive = rvLive;
    this.rvUpcoming = rvUpcoming;
    this.switchNotch = switchNotch;
    this.tabLive = tabLive;
    this.tabUpcoming = tabUpcoming;
    this.txtMarquee = txtMarquee;
    this.txtStatus = txtStatus;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static CricScoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CricScoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout parameters from
    // parent while leaving attaching to the addView below, so the root is added at most once.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_cric_score, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static CricScoreBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; a break leaves it at the failed ID for the message
    // after the block.
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the constructor call and
    // falling through to the throw. Lookups run in field order, so if both ll_scoreEmpty and
    // rv_livecric are missing, only ll_scoreEmpty is named.
    missingId: {
      // The back button is taken as a plain View, so any view type with this ID is accepted.
      id = R.id.backButton;
      View btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.ll_scoreEmpty;
      View layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.refreshTheCricScore;
      View layoutRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutRefresh == null) {
        break missingId;
      }

      id = R.id.imgCricDataFetchStatus;
      ImageView imgRefresh = ViewBindings.findChildViewById(rootView, id);
      if (imgRefresh == null) {
        break missingId;
      }

      id = R.id.rv_livecric;
      RecyclerView rvLive = ViewBindings.findChildViewById(rootView, id);
      if (rvLive == null) {
        break missingId;
      }

      id = R.id.rv_upcomingcric;
      RecyclerView rvUpcoming = ViewBindings.findChildViewById(rootView, id);
      if (rvUpcoming == null) {
        break missingId;
      }

      id = R.id.imgSwitchCricscoreMain;
      ImageView switchNotch = ViewBindings.findChildViewById(rootView, id);
      if (switchNotch == null) {
        break missingId;
      }

      id = R.id.txtTabLive;
      TextView tabLive = ViewBindings.findChildViewById(rootView, id);
      if (tabLive == null) {
        break missingId;
      }

      id = R.id.txtTabUpcoming;
      TextView tabUpcoming = ViewBindings.findChildViewById(rootView, id);
      if (tabUpcoming == null) {
        break missingId;
      }

      id = R.id.tv_livecriscore;
      TextView txtMarquee = ViewBindings.findChildViewById(rootView, id);
      if (txtMarquee == null) {
        break missingId;
      }

      id = R.id.txtCricDataFetchStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      return new CricScoreBinding(rootView, btnBack, layoutEmpty, layoutRefresh, imgRefresh, rvLive, rvUpcoming, switchNotch, tabLive, tabUpcoming, txtMarquee, txtStatus);
    }
    // getResourceName turns the int ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
