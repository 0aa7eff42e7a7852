package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService

// Re-applies the notch state while the service is connected and its overlay exists
suspend fun DisplayActivity.showOverlay() {
    val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
    if (!serviceState.isConnected()) return
    if (serviceState.overlayView == null) return

    // Failures are swallowed; unlike restartAccessibility, this re-applies the stored state rather
    // than restoring it.
    try {
        NotchStateStore.applyNotchState(applicationContext)
    } catch (e: Exception) {
    }
}
