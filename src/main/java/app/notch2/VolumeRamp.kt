/*
 * Ramps the music stream to a target volume through repeated single-step adjustments, showing no
 * UI.
 */
package app.notch2

import android.media.AudioManager

// Steps the music stream one notch at a time until it reaches the target volume.
suspend fun volumeRamp(manager: AudioManager, target: Int) {
    // Exceptions are swallowed, so a failure may stop the ramp partway.
    try {
        val current = manager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // E.g. current 3, target 7: diff 4, four raises; target 1: diff -2, two lowers.
        val diff = target - current
        if (target > current) {
            repeat(diff) {
                manager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    0
                )
            }
        } else if (target < current) {
            repeat(-diff) {
                manager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    0
                )
            }
        }
    } catch (_: Exception) {
    }
}
