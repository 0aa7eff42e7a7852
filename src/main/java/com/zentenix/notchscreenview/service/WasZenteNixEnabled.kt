/*
 * Reads the stored wasZenteNixEnabled preference through NotchPreferences, using the context held
 * in the shared accessibility service state.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class WasZenteNixEnabled {
    private suspend operator fun invoke(): Boolean {
        return NotchPreferences.wasZenteNixEnabled(MyAccesibilityService.serviceState.context)
    }
}
