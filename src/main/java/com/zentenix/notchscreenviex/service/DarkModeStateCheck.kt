/*
 * Returns the stored preference for showing the control panel on the lock screen.
 */
package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

fun MyAccesibilityService.darkModeStateCheck(): Boolean {
    return NotchPreferences.isControlPanelInLockScreen(MyAccesibilityService.context)
}
