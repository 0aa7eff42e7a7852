/*
 * Copies the music stream volume into the notch's loading bar when the left view is visible and no
 * quick-settings change happened recently. The AudioManager is cached on CallOverlayController,
 * and any exception aborts the update silently.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.View
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.QuickSettingsManager
import com.zentenix.notchscreenviex.service.MyAccesibilityService

fun volumeBarCoroutine(service: MyAccesibilityService) {
    try {
        // The AudioManager is fetched once from the application context and reused on later calls.
        if (CallOverlayController.audioManager == null) {
            CallOverlayController.audioManager = service.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }

        // Skip the sync within 800 ms of the last recorded change.
        if (NotchLayoutHolder.leftVisibility == View.VISIBLE &&
            SystemClock.elapsedRealtime() - QuickSettingsManager.lastChangeTime > 800L
        ) {
            // The raw stream volume index becomes the progress, not a percentage, and a missing
            // AudioManager gives 0. For example, a last change at 1000 ms with the clock at 1500
            // ms is only 500 ms apart, so the sync is skipped.
            val vol = CallOverlayController.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
            NotchLayoutHolder.notifLoadingBar?.progress = vol
        }
    } catch (_: Exception) {
    }
}
