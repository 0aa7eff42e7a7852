/*
 * Delegates to NotchStateStore.hideOverlayDelayed, suspending until that call returns.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore

suspend fun hideOverlayAfterDelayThree() {
    NotchStateStore.hideOverlayDelayed()
}
