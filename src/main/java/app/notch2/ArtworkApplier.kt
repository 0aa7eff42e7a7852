/*
 * Hands the stored bitmap and drawable, either of which may be null, to
 * MediaArtUpdater.applyArtToViews in one suspend call.
 */
package app.notch2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

class ArtworkApplier(
    private val context: Context,
    private val bitmap: Bitmap?,
    private val drawable: Drawable?
) {

    suspend fun run() {

        MediaArtUpdater.applyArtToViews(
            context = context,
            art = bitmap,
            icon = drawable
        )
    }
}
