package com.zentenix.notchscreenview.activity

import app.notch2.MediaArtUpdater
import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.service.MyAccesibilityService

/** Runs an update cycle while the accessibility service is running; errors are ignored. */
suspend fun serviceRecheckTask() {
    try {
        val service = MyAccesibilityService.serviceState
        // Both checks must pass, since the service can report running before its instance is
        // attached; either failing skips the whole cycle.
        if (!service.isRunning() || service.getInstance() == null) return
        MediaArtUpdater.runUpdateCycle()
        NotchStateStore.hideOverlayDelayed()
    } catch (_: Exception) {
    }
}
