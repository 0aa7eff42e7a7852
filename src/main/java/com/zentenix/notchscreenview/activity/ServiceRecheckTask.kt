package com.zentenix.notchscreenview.activity

import app.IslandController
import app.IslandPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Runs an update cycle while the accessibility service is running; errors are ignored. */
suspend fun serviceRecheckTask() {
    try {
        val service = MyAccesibilityService.serviceState
        // Both checks must pass, since the service can report running before its instance is
        // attached; either failing skips the whole cycle.
        if (!service.isServiceRunning || service.getAccessibilityService() == null) return
        IslandController.runUpdateCycle()
        IslandPrefs.hideOverlayDelayed()
    } catch (_: Exception) {
    }
}
