/*
 * Reads the isMusicEnabled boolean through AppPreferences with the shared service-state context,
 * passing true as the default value.
 */
package com.zentenix.notchscreenview.service

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class ReadMusicEnabledPref {
    private suspend operator fun invoke(): Boolean {
        return AppPreferences.getBoolean(
            MyAccesibilityService.serviceState.context,
            "isMusicEnabled",
            true
        )
    }
}
