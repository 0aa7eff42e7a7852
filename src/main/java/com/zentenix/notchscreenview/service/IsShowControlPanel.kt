package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Reads the control panel visibility setting through the shared service context.
 */
suspend fun isShowControlPanel(): Boolean {
    return NotchPreferences.isShowControlPanel(MyAccesibilityService.context)
}
