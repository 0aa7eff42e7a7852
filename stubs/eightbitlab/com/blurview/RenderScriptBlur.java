// Local stand-in for BlurView (eightbitlab.com.blurview, Dimezis), which the registries here do not serve.
package eightbitlab.com.blurview;

import android.content.Context;

/** The library's RenderScript blur, taken by BlurView.setupWith; the stand-in BlurView does not blur. */
public class RenderScriptBlur implements BlurAlgorithm {

    public RenderScriptBlur(Context context) {
    }
}
