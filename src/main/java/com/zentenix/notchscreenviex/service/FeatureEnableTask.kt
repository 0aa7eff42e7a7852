package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * FeatureEnableTask.kt
 * Enables a feature by setting a preference flag.
 */
fun FeatureEnableTask() {
    val ctx = MyAccesibilityService.holder.context
    // Always writes true; nothing here sets the flag back to false.
    NotchPreferences.setWelcomePressed(ctx, true)
}
