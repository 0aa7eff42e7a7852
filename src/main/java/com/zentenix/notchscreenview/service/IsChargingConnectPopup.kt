package com.zentenix.notchscreenview.service

import app.notch2.NotchStateStore

/**
 * Reads the charging popup setting through the shared service context.
 */
suspend fun isChargingConnectPopup(): Boolean {
    return NotchStateStore.isChargingConnectPopup(MyAccesibilityService.context)
}
