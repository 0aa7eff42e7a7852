/*
 * Binds the views of the wave-theme layout, R.layout.activity_show_wave_theme, into final typed
 * fields under a ConstraintLayout root. inflate builds the tree and passes the root to bind. bind
 * looks up 28 children by id in a fixed order and throws with the resource name of the first one
 * that is absent. If all are found, it passes them to the constructor together with the root,
 * which serves as both rootView and containerView. Several ids, such as blure and back_shimmer,
 * differ from their field names.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.WaveView;
import com.zentenix.notchscreenview.utils.VerticleDyaTextView;
import com.zentenix.notchscreenviex.utils.VerticleTextViewClock;
import com.facebook.shimmer.ShimmerFrameLayout;

import eightbitlab.com.blurview.BlurView;

import androidx.viewbinding.ViewBindings;

public final class ShowWaveBinding {
    /**
     * Root of the inflated layout and the value getRoot returns; bind stores the same object in
     * containerView.
     */
    public final ConstraintLayout rootView;

    public final ShimmerFrameLayout backShimmer;

    public final ShimmerFrameLayout backShimmer1;

    /**
     * Filled from the id blure. Snake_case ids such as back_shimmer, btn_apply and ic_check map to
     * camelCase fields in the same way.
     */
    public final BlurView blurView;

    public final CardView btnApply;

    public final CardView btnEdit;

    public final CardView cardView;

    public final ConstraintLayout cvDate1;

    public final ConstraintLayout cvDate2;

    public final ConstraintLayout cvPer;

    public final ImageView icCheck;

    public final ImageView imageView;

    public final ConstraintLayout layOther;

    public final ConstraintLayout layOwl;

    public final LinearLayout linearLayout;

    public final LinearLayout lnlEdtApp;

    /**
     * Same object as rootView, not a separate child, so no id is looked up for it.
     */
    public final ConstraintLayout containerView;

    /**
     * Typed as plain View and never cast in bind, so the layout may declare any view class under
     * this id. The same holds for shimmerLayoutView1 and view.
     */
    public final View shimmerLayoutView;

    public final View shimmerLayoutView1;

    public final TextView tvDate;

    public final VerticleDyaTextView tvDate2;

    public final TextView tvPer;

    public final VerticleDyaTextView tvPer2;

    public final TextView tvStatus;

    /**
     * tvTime is a DigitalClock while tvTime2 is a VerticleTextViewClock. Each cast in bind must
     * match the class the layout declares for that id.
     */
    public final DigitalClock tvTime;

    public final VerticleTextViewClock tvTime2;

    public final TextView txtApply;

    public final View view;

    public final WaveView waveView;

    public final WaveView waveView1;

    /**
     * Arguments must come in exactly this order. Many adjacent parameters share a type, so
     * swapping cvDate1 and cvDate2, for example, would still compile but store each view in the
     * other's field.
     */
    public ShowWaveBinding(ConstraintLayout rootView,
            ShimmerFrameLayout backShimmer, ShimmerFrameLayout backShimmer1,
            BlurView blurView, CardView btnApply, CardView btnEdit,
            CardView cardView, ConstraintLayout cvDate1,
            ConstraintLayout cvDate2, ConstraintLayout cvPer,
            ImageView icCheck, ImageView imageView,
            ConstraintLayout layOther, ConstraintLayout layOwl,
            LinearLayout linearLayout, LinearLayout lnlEdtApp,
            ConstraintLayout containerView, View shimmerLayoutView,
            View shimmerLayoutView1, TextView tvDate,
            VerticleDyaTextView tvDate2, TextView tvPer,
            VerticleDyaTextView tvPer2, TextView tvStatus,
            DigitalClock tvTime, VerticleTextViewClock tvTime2,
            TextView txtApply, View view, WaveView waveView,
            WaveView waveView1) {
        this.rootView = rootView;
        this.backShimmer = backShimmer;
        this.backShimmer1 = backShimmer1;
        this.blurView = blurView;
        this.btnApply = btnApply;
        this.btnEdit = btnEdit;
        this.cardView = cardView;
        this.cvDate1 = cvDate1;
        this.cvDate2 = cvDate2;
        this.cvPer = cvPer;
        this.icCheck = icCheck;
        this.imageView = imageView;
        this.layOther = layOther;
        this.layOwl = layOwl;
        this.linearLayout = linearLayout;
        this.lnlEdtApp = lnlEdtApp;
        this.containerView = containerView;
        this.shimmerLayoutView = shimmerLayoutView;
        this.shimmerLayoutView1 = shimmerLayoutView1;
        this.tvDate = tvDate;
        this.tvDate2 = tvDate2;
        this.tvPer = tvPer;
        this.tvPer2 = tvPer2;
        this.tvStatus = tvStatus;
        this.tvTime = tvTime;
        this.tvTime2 = tvTime2;
        this.txtApply = txtApply;
        this.view = view;
        this.waveView = waveView;
        this.waveView1 = waveView1;
    }

    /**
     * Returns the root typed as ConstraintLayout, so callers need no cast.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ShowWaveBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ShowWaveBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params to the inflater; attachToParent true requires a
        // non-null parent, because addView is called on it.
        View root = inflater.inflate(R.layout.activity_show_wave_theme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attachment, so a missing view throws only after the root is
        // already in parent.
        return bind(root);
    }

    public static ShowWaveBinding bind(View rootView) {
        // Each lookup stores its id first so a missing view can be reported by resource name.
        int id;
        // Each break leaves this block past the return with id holding the failed lookup, so the
        // code after the block runs only when a view is missing.
        missingId: {
            // Order decides what is reported. If back_shimmer and waveView1 were both absent, the
            // message would name back_shimmer, because it is checked first and no later lookup
            // runs.
            id = R.id.back_shimmer;
            ShimmerFrameLayout backShimmer = (ShimmerFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (backShimmer == null) {
                break missingId;
            }

            id = R.id.back_shimmer1;
            ShimmerFrameLayout backShimmer1 = (ShimmerFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (backShimmer1 == null) {
                break missingId;
            }

            id = R.id.blure;
            // The cast assumes the view with id blure is a BlurView; a mismatch fails with
            // ClassCastException rather than the missing-view message.
            BlurView blurView = (BlurView) ViewBindings.findChildViewById(rootView, id);
            if (blurView == null) {
                break missingId;
            }

            id = R.id.btn_apply;
            CardView btnApply = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (btnApply == null) {
                break missingId;
            }

            id = R.id.btn_edit;
            CardView btnEdit = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (btnEdit == null) {
                break missingId;
            }

            id = R.id.cardView;
            CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.cvDate1;
            ConstraintLayout cvDate1 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (cvDate1 == null) {
                break missingId;
            }

            id = R.id.cvDate2;
            ConstraintLayout cvDate2 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (cvDate2 == null) {
                break missingId;
            }

            id = R.id.cvPer;
            ConstraintLayout cvPer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (cvPer == null) {
                break missingId;
            }

            id = R.id.ic_check;
            ImageView icCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icCheck == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.layOther;
            ConstraintLayout layOther = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (layOther == null) {
                break missingId;
            }

            id = R.id.layOwl;
            ConstraintLayout layOwl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (layOwl == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.lnlEdtApp;
            LinearLayout lnlEdtApp = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (lnlEdtApp == null) {
                break missingId;
            }

            // The root is cast without a lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException once the 15 lookups above have succeeded.
            ConstraintLayout containerView = (ConstraintLayout) rootView;

            id = R.id.shimmer_layout_view;
            // No cast is applied, so this lookup only checks that some view carries the id.
            View shimmerLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayoutView == null) {
                break missingId;
            }

            id = R.id.shimmer_layout_view1;
            View shimmerLayoutView1 = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayoutView1 == null) {
                break missingId;
            }

            id = R.id.tvDate;
            TextView tvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tvDate2;
            VerticleDyaTextView tvDate2 = (VerticleDyaTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDate2 == null) {
                break missingId;
            }

            id = R.id.tvPer;
            TextView tvPer = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPer == null) {
                break missingId;
            }

            id = R.id.tvPer2;
            VerticleDyaTextView tvPer2 = (VerticleDyaTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPer2 == null) {
                break missingId;
            }

            id = R.id.tvStatus;
            TextView tvStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tvTime;
            DigitalClock tvTime = (DigitalClock) ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.tvTime2;
            VerticleTextViewClock tvTime2 = (VerticleTextViewClock) ViewBindings.findChildViewById(rootView, id);
            if (tvTime2 == null) {
                break missingId;
            }

            id = R.id.txt_apply;
            TextView txtApply = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtApply == null) {
                break missingId;
            }

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            id = R.id.waveView;
            WaveView waveView = (WaveView) ViewBindings.findChildViewById(rootView, id);
            if (waveView == null) {
                break missingId;
            }

            id = R.id.waveView1;
            WaveView waveView1 = (WaveView) ViewBindings.findChildViewById(rootView, id);
            if (waveView1 == null) {
                break missingId;
            }

            // The cast root and containerView are the same object, so both fields refer to one
            // ConstraintLayout.
            return new ShowWaveBinding((ConstraintLayout) rootView, backShimmer, backShimmer1,
                    blurView, btnApply, btnEdit, cardView, cvDate1, cvDate2, cvPer, icCheck,
                    imageView, layOther, layOwl, linearLayout, lnlEdtApp, containerView,
                    shimmerLayoutView, shimmerLayoutView1, tvDate, tvDate2, tvPer, tvPer2, tvStatus,
                    tvTime, tvTime2, txtApply, view, waveView, waveView1);
        }
        // The failed id becomes its package:type/entry name, so a failed tvStatus lookup gives a
        // name ending in id/tvStatus.
        String missingId = rootView.getResources().getResourceName(id);
        // bind never returns a partly filled binding: it either builds the instance with all 28
        // children or throws here.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
