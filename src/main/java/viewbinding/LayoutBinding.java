/*
 * Binds the quick_control_preview_layout tree: inflate creates it and bind finds three required
 * children, reporting the first one missing by its resource name. Unlike the other bindings here,
 * it checks the root for null itself and drives its lookups from an ID array instead of a labelled
 * block.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.zentenix.notchscreenviex.R;

/**
 * Binds the quick_control_preview_layout layout, which the quick settings screen includes under
 * R.id.quickControlPreviewLayout: the preview of the quick panel's brightness bar
 * (visibilityPanel) and call-summary button (layoutPanel) in their container.
 */
public final class LayoutBinding {

    public final View rootView;

    public final LinearLayout previewContainer;

    public final View visibilityPanel;

    public final View layoutPanel;

    public LayoutBinding(View rootView, LinearLayout previewContainer, View visibilityPanel, View layoutPanel) {
        this.rootView = rootView;
        this.previewContainer = previewContainer;
        this.visibilityPanel = visibilityPanel;
        this.layoutPanel = layoutPanel;
    }

    public View getRoot() {
        return rootView;
    }

    public static LayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.quick_control_preview_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** A missing view is reported by its resource name. */
    public static LayoutBinding bind(View rootView) {
        // This class carries no nullness annotations, so a null root is caught here and fails with
        // the message rootView rather than somewhere in the lookups.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The order of ids fixes both the lookup order and the indexes used below. views[0] must
        // stay the LinearLayout, while views[1] and views[2] go to visibilityPanel and
        // layoutPanel.
        int[] ids = {R.id.previewContainer, R.id.visibilityPanel, R.id.layoutPanel};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // Only views[0] is cast, so a previewContainer of another type throws ClassCastException
        // here; the other two are accepted as any View.
        return new LayoutBinding(rootView, (LinearLayout) views[0], views[1], views[2]);
    }
}
