/*
 * Sets the welcome-pressed flag to true in NotchPreferences, using the context held in the shared
 * service state.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class EnableMusicSetting {

    private suspend operator fun invoke() {
        NotchPreferences.setWelcomePressed(MyAccesibilityService.serviceState.context, true)
    }

}
