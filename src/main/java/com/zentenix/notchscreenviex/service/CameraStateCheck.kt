/*
 * Returns the stored lock-screen notification-click preference from NotchPreferences.
 */
package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

fun MyAccesibilityService.cameraStateCheck(): Boolean {
    return NotchPreferences.isAllowClickNotifInLock(MyAccesibilityService.context)

}
