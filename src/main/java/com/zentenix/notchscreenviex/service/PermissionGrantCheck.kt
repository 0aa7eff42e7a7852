package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * PermissionGrantCheck.kt
 * Checks via preferences whether welcome has been pressed.
 */
fun PermissionGrantCheck(): Boolean {
    val ctx = MyAccesibilityService.holder.context
    // Reads the stored welcome flag from the holder context.
    return NotchPreferences.isWelcomePressed(ctx)
}
