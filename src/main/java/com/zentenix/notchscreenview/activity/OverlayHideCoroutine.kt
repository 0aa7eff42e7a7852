/*
 * Calls NotchStateStore.applyNotchState directly, without checking the service connection or the
 * overlay.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.activity.DisplayActivity

suspend fun DisplayActivity.hideOverlay() {
    // Refresh notch state
    NotchStateStore.applyNotchState(applicationContext)
}
