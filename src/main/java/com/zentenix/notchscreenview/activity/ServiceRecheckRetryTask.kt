package com.zentenix.notchscreenview.activity

import app.IslandController
import app.IslandPrefs

suspend fun serviceRecheckRetryTask() {
    try {
        val service = com.zentenix.notchscreenview.service.MyAccesibilityService.serviceState
        // Same guard as the first recheck; returning early also skips hiding the overlay.
        if (!service.isServiceRunning || service.getAccessibilityService() == null) return
        IslandController.runUpdateCycle()
        IslandPrefs.hideOverlayDelayed()
    } catch (_: Exception) {
    }
}
