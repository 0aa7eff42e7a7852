package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService

// Refreshes the notification list while the service is connected and its notch view exists
suspend fun DisplayActivity.checkAccessibilityStatus() {
    // Requires a notch view rather than the overlay view the other coroutines check; any failure
    // is swallowed.
    try {
        val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
        if (!serviceState.isConnected()) return
        if (serviceState.notchView == null) return

        val overlayAdapter = serviceState.notificationAdapter
        if (overlayAdapter != null) {
            overlayAdapter.waitAndSubmitList()
        }
    } catch (e: Exception) {
    }
}
