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
                IslandController.getMusicSession()?.audioManager?.isMusicActive == true
            } catch (_: Throwable) {
                false
            }

            if (!musicActive) {
                IslandController.pendingTask = false
                // wait up to 5s for playback to resume before stopping
                val res = withTimeoutOrNull(5000) {
                    while (isActive) {
                        val playing = IslandController.getMusicSession()?.audioManager?.isMusicActive == true
                        if (playing) break
                        IslandController.runUpdateCycle()
                        // Set on every idle tick so a restart requested during this grace period
                        // is held back rather than started alongside this loop.
                        IslandController.deferRestart = true
                        delay(1000)
                    }
                    return@withTimeoutOrNull true
                }

                if (res == true) {
                    // playback resumed
                    IslandController.pendingTask = true
                    continue
                }

                // Five idle seconds end the monitor; the finally block then decides whether a new
                // loop is started.
                break
            }

            // playback is active — ensure UIs are updated
            IslandController.pendingTask = true
            IslandController.runUpdateCycle()
            delay(1000)
        }
    } catch (_: Exception) {
    } finally {
        // The finally block runs on normal exit, cancellation and swallowed exceptions alike, so
        // these flags are always reset.
        IslandController.pendingTask = false
        // Cleared before startUpdateLoop so the new job can be stored without this finishing job
        // being taken for a live one.
        IslandController.updateJob = null
        if (IslandController.restartPending) {
            IslandController.restartPending = false
            IslandController.deferRestart = false
            IslandController.startUpdateLoop()
        }
        // Ensure flags are cleared.
        IslandController.restartPending = false
        IslandController.deferRestart = false
    }
}
