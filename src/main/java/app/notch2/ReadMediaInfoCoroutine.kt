package app.notch2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Any exception thrown while reading the session or updating views is swallowed, so that update is
 * skipped.
 */
suspend fun readMediaInfoCoroutine() {
    try {
        val duration = musicSession?.duration ?: 0L
        val position = musicSession?.position ?: 0L
        val track = musicSession?.title ?: ""
        val artist = musicSession?.trackInfo ?: ""
        val packageName = musicSession?.packageNameOrEmpty.toString()

        var durationFinal = duration
        val positionFinal = position

        // A zero or negative duration falls back to the current seek bar max in seconds, converted
        // back to milliseconds.
        if (durationFinal <= 0) {
            durationFinal = (btnCricAllMatches?.max ?: 0) * 1000L
        }

        withContext(Dispatchers.Main) {
            // Values are in whole seconds; 90500 ms becomes 90.
            btnCricAllMatches?.max = (durationFinal / 1000).toInt()
            btnCricAllMatches?.progress = (positionFinal / 1000).toInt()

            notifHintText?.text = formatDuration(positionFinal)
            if(isArtEnabled){
                // Shows time left, e.g. 200000 ms minus 50000 ms gives "-" plus
                // formatDuration(150000).
                val remaining = durationFinal - positionFinal
                artistText?.text ="-"+ formatDuration(remaining)
            }else{
                artistText?.text = formatDuration(durationFinal)
            }

            // Only update text when the track or source changes
            if (counterTextView != null && (sourceName != track || lastKey != packageName)) {
                counterTextView?.text = track
                notchEndText?.text = artist
                sourceName = track
                lastKey = packageName
            }
        }
    } catch (_: Exception) {
    }
}
