package app.notch2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Background coroutine that monitors playback. While music is active it runs update cycles;
 * when playback stops it waits up to five seconds for it to resume before finishing.
 */
internal suspend fun CoroutineScope.playbackMonitor() {
    try {
        while (isActive) {
            // Any failure while checking counts as no active music
            val musicActive = try {
                MediaArtUpdater.musicSession?.audioManager?.isMusicActive == true
            } catch (_: Throwable) {
                false
            }

            if (!musicActive) {
                MediaArtUpdater.pendingTask = false
                // wait up to 5s for playback to resume before stopping
                val res = withTimeoutOrNull(5000) {
                    while (isActive) {
                        val playing = MediaArtUpdater.musicSession?.audioManager?.isMusicActive == true
                        if (playing) break
                        MediaArtUpdater.runUpdateCycle()
                        // Set on every idle tick so a restart requested during this grace period
                        // is held back rather than started alongside this loop.
                        MediaArtUpdater.deferRestartEnabled = true
                        delay(1000)
                    }
                    return@withTimeoutOrNull true
                }

                if (res == true) {
                    // playback resumed
                    MediaArtUpdater.pendingTask = true
                    continue
                }

                // Five idle seconds end the monitor; the finally block then decides whether a new
                // loop is started.
                break
            }

            // playback is active — ensure UIs are updated
            MediaArtUpdater.pendingTask = true
            MediaArtUpdater.runUpdateCycle()
            delay(1000)
        }
    } catch (_: Exception) {
    } finally {
        // The finally block runs on normal exit, cancellation and swallowed exceptions alike, so
        // these flags are always reset.
        MediaArtUpdater.pendingTask = false
        // Cleared before startUpdateLoop so the new job can be stored without this finishing job
        // being taken for a live one.
        MediaArtUpdater.updateJob = null
        if (MediaArtUpdater.restartPending) {
            MediaArtUpdater.restartPending = false
            MediaArtUpdater.deferRestartEnabled = false
            MediaArtUpdater.startUpdateLoop()
        }
        // Ensure flags are cleared.
        MediaArtUpdater.restartPending = false
        MediaArtUpdater.deferRestartEnabled = false
    }
}
