package com.zentenix.notchscreenviex.service

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.View
import notch.AudioStateHolder
import notch.NotchLayoutHolder
import app.notch2.QuickSettingsManager

internal class VolumeProgressUpdater(
    private val service: MyAccesibilityService
) {
    suspend fun run() {
        try {
            // The AudioManager is fetched once and cached; a failed cast leaves it null and
            // retries next run.
            if (AudioStateHolder.audioManager == null) {
                AudioStateHolder.audioManager = service.applicationContext
                    .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            }

            if (NotchLayoutHolder.leftVisibility == View.VISIBLE) {
                val now = SystemClock.elapsedRealtime()
                // Skips updates within 800 ms of the last quick-settings change so the bar is not
                // overwritten mid-adjustment.
                if ((now - QuickSettingsManager.lastChangeTime) > 800L) {
                    // A null manager shows as volume 0.
                    val volume = AudioStateHolder.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
                    NotchLayoutHolder.notifLoadingBar?.progress = volume
                }
            }
        } catch (_: Exception) {
        }
    }
}
