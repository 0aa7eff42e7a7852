/*
 * Reads duration, position, title, artist and package from the media session and writes them to
 * the notch views on Main. The progress control is set in whole seconds. The secondary time shows
 * either the remaining time or the total, depending on artEnabled. Title and artist are rewritten
 * only when the track or package changes, and every exception is swallowed.
 */
package app.notch2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun readMediaInfoCoroutine() {
    try {
        val duration = MediaArtUpdater.musicSession?.getDuration() ?: 0L
        val position = MediaArtUpdater.musicSession?.getPosition() ?: 0L
        val track = MediaArtUpdater.musicSession?.getTitle() ?: ""
        val artist = MediaArtUpdater.musicSession?.getTrackInfo() ?: ""
        // With no session, toString() turns the null result into the text "null".
        val packageName = MediaArtUpdater.musicSession?.getPackageNameOrEmpty().toString()

        var durationFinal = duration
        val positionFinal = position

        // An unknown duration falls back to the control's current max, e.g. a max of 240 gives
        // 240000 ms.
        if (durationFinal <= 0) {
            durationFinal = (NotchLayoutHolder.btnCricAllMatches?.max ?: 0) * 1000L
        }

        withContext(Dispatchers.Main) {
            // Integer division truncates, e.g. 185000 ms gives a max of 185 and 61500 ms gives a
            // progress of 61.
            NotchLayoutHolder.btnCricAllMatches?.max = (durationFinal / 1000).toInt()
            NotchLayoutHolder.btnCricAllMatches?.progress = (positionFinal / 1000).toInt()

            NotchLayoutHolder.notifHintText?.text = NotificationTimer.formatDuration(positionFinal)
            if(MediaArtUpdater.artEnabled){
                // For example, 185000 − 61500 gives a remaining time of 123500 ms, shown with a
                // leading minus.
                val remaining = durationFinal - positionFinal
                NotchLayoutHolder.artistText?.text ="-"+ NotificationTimer.formatDuration(remaining)
            }else{
                NotchLayoutHolder.artistText?.text = NotificationTimer.formatDuration(durationFinal)
            }

            // Only update text when the track or source changes
            if (NotchLayoutHolder.counterTextView != null && (MediaArtUpdater.sourceName != track || MediaArtUpdater.lastKey != packageName)) {
                NotchLayoutHolder.counterTextView?.text = track
                NotchLayoutHolder.notchEndText?.text = artist
                MediaArtUpdater.sourceName = track
                MediaArtUpdater.lastKey = packageName
            }
        }
    } catch (_: Exception) {
    }
}
