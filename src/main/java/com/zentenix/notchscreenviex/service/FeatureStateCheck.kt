package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * FeatureStateCheck.kt
 * Checks if a specific feature state is enabled.
 */
fun FeatureStateCheck(): Boolean {
    val ctx = MyAccesibilityService.holder.context
    // Reads the stand-by mode flag from the holder context.
    return NotchPreferences.isStandByModeEnabled(ctx)
}
