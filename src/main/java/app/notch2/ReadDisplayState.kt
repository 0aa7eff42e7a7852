/*
 * Performs the same lookup as readDisplayMode, deriving the display state from the service's
 * state.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun readDisplayState(): Boolean =
    NotchPreferences.getDisplayState(MyAccesibilityService.serviceState())
