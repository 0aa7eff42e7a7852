/*
 * Returns the music session's artwork, or null when no session exists or fetching throws.
 */
package app.notch2

import android.graphics.Bitmap

class CurrentArtworkLoader {

    fun run(): Bitmap? {
        return try {
            MediaArtUpdater.musicSession?.fetchArtwork()
        } catch (e: Exception) {
            null
        }
    }
}
