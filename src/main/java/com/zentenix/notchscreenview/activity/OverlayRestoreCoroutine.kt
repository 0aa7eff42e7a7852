package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore

/**
 * Applies the state without checking the service connection, unlike showOverlay.
 */
suspend fun DisplayActivity.restoreOverlay() {
    // Refresh notch state
    NotchStateStore.applyNotchState(applicationContext)
}
