package com.zentenix.notchscreenviex.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * ContextFeatureCheck.kt
 * Checks if a specific feature is enabled via the provided context.
 */
fun ContextFeatureCheck(context: Context): Boolean {
    // Uses the caller's context instead of the holder's.
    return NotchPreferences.isWeatherInNotch(context)
}
