/*
 * Returns the isControlPanelInLockScreen value from NotchPreferences, read with the accessibility
 * service's shared context.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun isControlPanelInLockScreen(): Boolean {
    return NotchPreferences.isControlPanelInLockScreen(MyAccesibilityService.context)
}
