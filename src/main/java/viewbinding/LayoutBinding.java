package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenviex.R;

/**
 * Binds the quick_control_preview_layout layout, which the quick settings screen includes under
 * R.id.quickControlPreviewLayout. No child view of it is required, so the binding holds only the
 * root.
 */
public final class LayoutBinding {

    public final View rootView;

    public LayoutBinding(View rootView) {
        this.rootView = rootView;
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

    /**
     * There are no children to look up, so a null root is the only case reported by name.
     */
    public static LayoutBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new LayoutBinding(rootView);
    }
}
