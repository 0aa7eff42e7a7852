/*
 * Makes the service's overlay view fully opaque and visible, records the visible state on the
 * companion, then restarts the island monitor.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch2.IslandMonitor

internal class ShowOverlayCoroutine {
    suspend fun run() {
        val companion = MyAccesibilityService.Companion
        companion.getOverlayView()?.alpha = 1f
        companion.getOverlayView()?.visibility = View.VISIBLE
        companion.overlayVisibility = View.VISIBLE
        IslandMonitor.restart()
    }
}
