// Local stand-in for BlurView (eightbitlab.com.blurview, Dimezis), which the registries here do not serve.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

/** The chained settings returned by BlurView.setupWith. */
public interface BlurViewFacade {

    BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setOverlayColor(int overlayColor);
}
