/*
 * Reads the stand-by mode preference through NotchPreferences, using the context kept in the
 * shared accessibility service state.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class IsStandByModeEnabled {
    private suspend operator fun invoke(): Boolean {
        return NotchPreferences.isStandByModeEnabled(MyAccesibilityService.serviceState.context)
    }
}
