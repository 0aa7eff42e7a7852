package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService

// Restores the notch state while the service is connected and its overlay exists
suspend fun DisplayActivity.restartAccessibility() {
    val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
    if (!serviceState.isConnected()) return
    if (serviceState.overlayView == null) return

    // Any failure while restoring is swallowed, so callers never learn whether the state came
    // back.
    try {
        NotchStateStore.restoreState()
    } catch (e: Exception) {
    }
}
