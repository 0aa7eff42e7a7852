package com.zentenix.notchscreenview.activity

// Refreshes the notification list while the service is connected and its notch view exists
suspend fun DisplayActivity.checkAccessibilityStatus() {
    // Requires a notch view rather than the overlay view the other coroutines check; any failure
    // is swallowed.
    try {
        val serviceState = com.zentenix.notchscreenview.service.MyAccesibilityService.serviceState
        if (!serviceState.isConnected) return
        if (serviceState.notchView == null) return

        val overlayAdapter = serviceState.notificationAdapter
        if (overlayAdapter != null) {
            overlayAdapter.waitAndSubmitList()
        }
    } catch (e: Exception) {
    }
}
