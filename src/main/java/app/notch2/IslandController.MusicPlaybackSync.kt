package app.notch2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    internal class MusicPlaybackSync(private val active: Boolean) {
        suspend fun execute() {
            // A placeholder title or a zero status means no track is shown, so playback state is
            // not pushed.
            val isUnknownText = NotchLayoutHolder.counterTextView?.text?.toString() == "Unknown"
            val isEqZero = NotchLayoutHolder.team1ScoreStatus == 0

            if (isUnknownText || isEqZero) return

            val isMusicActive = withContext(Dispatchers.IO) {
                try {
                    val musicSession = IslandController.instance.musicSession
                    val audioManager = musicSession?.audioManager
                    audioManager != null && audioManager.isMusicActive
                } catch (e: Exception) {
                    false
                }
            }

            // The change is reported only while the audio manager says no music is playing; a
            // lookup failure counts as not playing.
            if (!isMusicActive) {
                IslandController.instance.notifyPlaybackChanged(active)
            }
        }
    }
