/*
 * Returns the isShowControlPanel value from NotchPreferences, read with the accessibility
 * service's shared context.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun isShowControlPanel(): Boolean {
    return NotchPreferences.isShowControlPanel(MyAccesibilityService.context)
}
