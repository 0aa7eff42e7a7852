/*
 * Syncs the notch loading bar to the music stream volume while the left area is visible, skipping
 * updates within 800 ms of the last quick settings change. The audio manager is fetched once and
 * cached on the call overlay controller; any exception is swallowed.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.View
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.QuickSettingsManager

internal class VolumeProgressUpdater(
    private val service: MyAccesibilityService
) {
    suspend fun run() {
        try {
            if (CallOverlayController.audioManager == null) {
                CallOverlayController.audioManager = service.applicationContext
                    .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            }

            if (NotchLayoutHolder.leftVisibility == View.VISIBLE) {
                val now = SystemClock.elapsedRealtime()
                // With a change at 10 000 ms, a run at 10 500 ms skips and one at 10 801 ms
                // updates.
                if ((now - QuickSettingsManager.lastChangeTime) > 800L) {
                    val volume = CallOverlayController.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                    // The bar spans the stream's own range, so a full stream fills it.
                    CallOverlayController.audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.let { NotchLayoutHolder.notifLoadingBar?.max = it }
                    NotchLayoutHolder.notifLoadingBar?.progress = volume
                }
            }
        } catch (_: Exception) {
        }
    }
}
