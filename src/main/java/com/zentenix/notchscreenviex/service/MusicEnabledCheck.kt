package com.zentenix.notchscreenviex.service

import app.recorder.AppPreferences

/**
 * MusicEnabledCheck.kt
 * Checks if music playback is enabled via AppPreferences.
 */
fun MusicEnabledCheck(): Boolean {
    val ctx = MyAccesibilityService.holder.context
    // Defaults to true when no value is stored.
    return AppPreferences.getBoolean(ctx, "isMusicEnabled", true)
}
