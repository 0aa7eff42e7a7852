/*
 * Returns the isChargingConnectPopup preference from NotchPreferences, read with the accessibility
 * service's shared context.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun isChargingConnectPopup(): Boolean {
    return NotchPreferences.isChargingConnectPopup(MyAccesibilityService.context)
}
