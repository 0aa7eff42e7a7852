package com.zentenix.notchscreenview.activity

import app.notch2.MediaArtUpdater
import app.IslandPrefs

suspend fun serviceRecheckRetryTask() {
    try {
        val service = com.zentenix.notchscreenview.service.MyAccesibilityService.serviceState
        // Same guard as the first recheck; returning early also skips hiding the overlay.
        if (!service.isServiceRunning || service.getAccessibilityService() == null) return
        MediaArtUpdater.runUpdateCycle()
        IslandPrefs.hideOverlayDelayed()
    } catch (_: Exception) {
    }
}
