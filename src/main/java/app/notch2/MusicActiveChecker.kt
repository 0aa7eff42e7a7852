package app.notch2

class MusicActiveChecker {
    suspend fun run(): Boolean {
        try {
            // A missing session helper yields false. Any exception is treated as not active.
            return (IslandController.getInstance().getMediaSessionHelper() ?: return false).run {

                // Both the audio manager and the session must report music for this to be true.
                getAudioManager()?.isMusicActive == true &&
                        IslandController.getInstance().getMediaSessionHelper()?.isMusicPlaying() == true
            }
        } catch (e: Exception) {
            return false
        }
    }
}
