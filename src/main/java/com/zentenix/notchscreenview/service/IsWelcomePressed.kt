/*
 * Reads whether the welcome flag is stored as pressed, using the context from the shared service
 * state.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class IsWelcomePressed {

    private suspend operator fun invoke(): Boolean {
        return NotchPreferences.isWelcomePressed(MyAccesibilityService.serviceState.context)
    }
}
