/*
 * Nudges the music stream one step toward a target volume without UI flags; each call closes the
 * gap by one, unlike volumeRamp's full ramp.
 */
package app.notch2

import android.media.AudioManager

// Moves the music stream a single notch toward the target volume.
suspend fun volumeStep(manager: AudioManager, target: Int) {
    try {
        val current = manager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Equal volumes change nothing; any exception is silently ignored.
        if (target > current) {
            manager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                0
            )
        } else if (target < current) {
            manager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                0
            )
        }
    } catch (_: Exception) {
    }
}
