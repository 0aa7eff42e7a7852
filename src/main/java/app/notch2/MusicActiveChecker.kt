/*
 * Music counts as active only when a session exists, audioManager reports music active and the
 * session reports playing; exceptions give false.
 */
package app.notch2

class MusicActiveChecker {
    suspend fun run(): Boolean {
        try {
            return (MediaArtUpdater.musicSession ?: return false).run {

                audioManager?.isMusicActive == true &&
                        MediaArtUpdater.musicSession?.isMediaPlaying() == true
            }
        } catch (e: Exception) {
            return false
        }
    }
}
