/*
 * Same single call as hideOverlay: applies the notch state with no service or overlay checks.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.activity.DisplayActivity

suspend fun DisplayActivity.restoreOverlay() {
    // Refresh notch state
    NotchStateStore.applyNotchState(applicationContext)
}
