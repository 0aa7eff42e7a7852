/*
 * Inflates the activity_wave_theme_more layout, or takes one already inflated, and gives direct
 * references to its back button, twelve theme buttons and thirteen image views. Both inflate
 * overloads end in bind. bind looks up each id under the root in a fixed order and calls the
 * constructor only once all twenty-six views are found. The constructor stores its arguments as
 * they come, so every field is final and set once, and no method changes state afterwards.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import com.zentenix.notchscreenviex.R;

/**
 * Holds the views of the wave charging themes screen (activity_wave_theme_more), each looked up
 * once in bind().
 */
public final class WaveThemeMoreBinding {
    /**
     * The view bind received. When it comes through inflate, this is the layout's own top view,
     * never the parent it may have been added to.
     */
    public final View rootView;

    /**
     * Filled from R.id.backButton. Field names and layout ids do not match one for one, so
     * renaming a layout id means changing its line in bind.
     */
    public final View btnBack;

    /**
     * btnTheme1 to btnTheme12 come from ids btTheme1 to btTheme12 in the same numbered order. They
     * are typed as plain View, so whatever view class the layout uses under those ids fits.
     */
    public final View btnTheme1;

    public final View btnTheme2;

    public final View btnTheme3;

    public final View btnTheme4;

    public final View btnTheme5;

    public final View btnTheme6;

    public final View btnTheme7;

    public final View btnTheme8;

    public final View btnTheme9;

    public final View btnTheme10;

    public final View btnTheme11;

    public final View btnTheme12;

    /**
     * ImageView fields take whatever view findChildViewById returns through its generic return
     * type. A view of another class under one of these ids fails at its assignment in bind with a
     * ClassCastException, not with the missing-view exception.
     */
    public final ImageView imgSwitchCharging;

    /**
     * imgSelectedBg1 to imgSelectedBg8 map to ids of exactly the same names, as do
     * imgSwitchCharging and the NewWal and Owl fields.
     */
    public final ImageView imgSelectedBg1;

    public final ImageView imgSelectedBg2;

    public final ImageView imgSelectedBg3;

    public final ImageView imgSelectedBg4;

    public final ImageView imgSelectedBg5;

    public final ImageView imgSelectedBg6;

    public final ImageView imgSelectedBg7;

    public final ImageView imgSelectedBg8;

    public final ImageView imgSelectedNewWal1;

    public final ImageView imgSelectedNewWal2;

    public final ImageView imgSelectedNewWal3;

    public final ImageView imgSelectedOwl;

    /**
     * Does no null check of its own. bind is the caller that guarantees every argument was found,
     * so code calling this constructor directly takes on that rule.
     */
    public WaveThemeMoreBinding(View rootView,
            View btnBack,
            View btnTheme1,
            View btnTheme2,
            View btnTheme3,
            View btnTheme4,
            View btnTheme5,
            View btnTheme6,
            View btnTheme7,
            View btnTheme8,
            View btnTheme9,
            View btnTheme10,
            View btnTheme11,
            View btnTheme12,
            ImageView imgSwitchCharging,
            ImageView imgSelectedBg1,
            ImageView imgSelectedBg2,
            ImageView imgSelectedBg3,
            ImageView imgSelectedBg4,
            ImageView imgSelectedBg5,
            ImageView imgSelectedBg6,
            ImageView imgSelectedBg7,
            ImageView imgSelectedBg8,
            ImageView imgSelectedNewWal1,
            ImageView imgSelectedNewWal2,
            ImageView imgSelectedNewWal3,
            ImageView imgSelectedOwl) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnTheme1 = btnTheme1;
        this.btnTheme2 = btnTheme2;
        this.btnTheme3 = btnTheme3;
        this.btnTheme4 = btnTheme4;
        this.btnTheme5 = btnTheme5;
        this.btnTheme6 = btnTheme6;
        this.btnTheme7 = btnTheme7;
        this.btnTheme8 = btnTheme8;
        this.btnTheme9 = btnTheme9;
        this.btnTheme10 = btnTheme10;
        this.btnTheme11 = btnTheme11;
        this.btnTheme12 = btnTheme12;
        this.imgSwitchCharging = imgSwitchCharging;
        this.imgSelectedBg1 = imgSelectedBg1;
        this.imgSelectedBg2 = imgSelectedBg2;
        this.imgSelectedBg3 = imgSelectedBg3;
        this.imgSelectedBg4 = imgSelectedBg4;
        this.imgSelectedBg5 = imgSelectedBg5;
        this.imgSelectedBg6 = imgSelectedBg6;
        this.imgSelectedBg7 = imgSelectedBg7;
        this.imgSelectedBg8 = imgSelectedBg8;
        this.imgSelectedNewWal1 = imgSelectedNewWal1;
        this.imgSelectedNewWal2 = imgSelectedNewWal2;
        this.imgSelectedNewWal3 = imgSelectedNewWal3;
        this.imgSelectedOwl = imgSelectedOwl;
    }

    /**
     * Returns the same view on every call, the one handed to bind.
     */
    public View getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater builds no LayoutParams from the root's layout_ attributes. The
     * root gets default ones when it is later added to a container.
     */
    public static WaveThemeMoreBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WaveThemeMoreBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching. The parent still supplies
        // LayoutParams, but inflate returns the layout's top view instead of the parent, and that
        // top view is what bind must search.
        View root = inflater.inflate(R.layout.activity_wave_theme_more, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws a
        // NullPointerException. When it is false, parent may be null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Stops at the first missing id and throws a NullPointerException naming it.
     */
    public static WaveThemeMoreBinding bind(View rootView) {
        // Set before each lookup and left unchanged by a break, so after the block it still holds
        // the id that was not found.
        int id;
        // A break out of this labelled block skips the return and lands on the throw below.
        // Reaching the return means all twenty-six lookups succeeded.
        missingId: {
            id = R.id.backButton;
            View btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btTheme1;
            View btnTheme1 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme1 == null) {
                break missingId;
            }

            id = R.id.btTheme2;
            View btnTheme2 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme2 == null) {
                break missingId;
            }

            // Example: with btTheme3 absent from the layout, backButton, btTheme1 and btTheme2 are
            // found, this lookup returns null, id stays R.id.btTheme3, and nothing after it is
            // looked up.
            id = R.id.btTheme3;
            View btnTheme3 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme3 == null) {
                break missingId;
            }

            id = R.id.btTheme4;
            View btnTheme4 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme4 == null) {
                break missingId;
            }

            id = R.id.btTheme5;
            View btnTheme5 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme5 == null) {
                break missingId;
            }

            id = R.id.btTheme6;
            View btnTheme6 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme6 == null) {
                break missingId;
            }

            id = R.id.btTheme7;
            View btnTheme7 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme7 == null) {
                break missingId;
            }

            id = R.id.btTheme8;
            View btnTheme8 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme8 == null) {
                break missingId;
            }

            id = R.id.btTheme9;
            View btnTheme9 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme9 == null) {
                break missingId;
            }

            id = R.id.btTheme10;
            View btnTheme10 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme10 == null) {
                break missingId;
            }

            id = R.id.btTheme11;
            View btnTheme11 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme11 == null) {
                break missingId;
            }

            id = R.id.btTheme12;
            View btnTheme12 = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme12 == null) {
                break missingId;
            }

            id = R.id.imgSwitchCharging;
            ImageView imgSwitchCharging = ViewBindings.findChildViewById(rootView, id);
            if (imgSwitchCharging == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg1;
            ImageView imgSelectedBg1 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg1 == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg2;
            ImageView imgSelectedBg2 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg2 == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg3;
            ImageView imgSelectedBg3 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg3 == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg4;
            ImageView imgSelectedBg4 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg4 == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg5;
            ImageView imgSelectedBg5 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg5 == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg6;
            ImageView imgSelectedBg6 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg6 == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg7;
            ImageView imgSelectedBg7 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg7 == null) {
                break missingId;
            }

            id = R.id.imgSelectedBg8;
            ImageView imgSelectedBg8 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedBg8 == null) {
                break missingId;
            }

            id = R.id.imgSelectedNewWal1;
            ImageView imgSelectedNewWal1 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedNewWal1 == null) {
                break missingId;
            }

            id = R.id.imgSelectedNewWal2;
            ImageView imgSelectedNewWal2 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedNewWal2 == null) {
                break missingId;
            }

            id = R.id.imgSelectedNewWal3;
            ImageView imgSelectedNewWal3 = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedNewWal3 == null) {
                break missingId;
            }

            // The last lookup. A missing imgSelectedOwl is reported only when every view before it
            // was present, because the search stops at the first gap.
            id = R.id.imgSelectedOwl;
            ImageView imgSelectedOwl = ViewBindings.findChildViewById(rootView, id);
            if (imgSelectedOwl == null) {
                break missingId;
            }

            // Arguments must follow the constructor's parameter order. Most share a type, so a
            // swapped pair would still compile and put views in the wrong fields.
            return new WaveThemeMoreBinding(rootView, btnBack, btnTheme1, btnTheme2, btnTheme3, btnTheme4, btnTheme5, btnTheme6, btnTheme7, btnTheme8, btnTheme9, btnTheme10, btnTheme11, btnTheme12, imgSwitchCharging, imgSelectedBg1, imgSelectedBg2, imgSelectedBg3, imgSelectedBg4, imgSelectedBg5, imgSelectedBg6, imgSelectedBg7, imgSelectedBg8, imgSelectedNewWal1, imgSelectedNewWal2, imgSelectedNewWal3, imgSelectedOwl);
        }
        // Turns the numeric id into its resource name, in package:type/entry form, so the message
        // names the view. This local shares its name with the label, which Java allows because
        // labels and variables are in separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
