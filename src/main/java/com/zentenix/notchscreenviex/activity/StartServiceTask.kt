/*
 * Shows the overlay only while the service holder is running with an overlay view. Unlike the
 * restart tasks, a failure here is logged with its stack trace instead of being dropped.
 */
package com.zentenix.notchscreenviex.activity

import android.util.Log
import app.notch2.NotchLayout
import com.zentenix.notchscreenviex.service.MyAccesibilityService

class StartServiceTask(private val activity: DisplayActivity) {
    suspend fun execute() {
        val holder = MyAccesibilityService.holder
        if (holder.isRunning() && holder.overlayView() != null) {
            try {
                NotchLayout.showOverlay(activity.applicationContext)
            } catch (e: Exception) { Log.e("StartServiceTask", "Failed to show overlay", e) }
        }
    }
}
