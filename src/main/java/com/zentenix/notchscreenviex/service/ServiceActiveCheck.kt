package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * ServiceActiveCheck.kt
 * Checks via preferences whether the dynamic island was enabled.
 */
fun ServiceActiveCheck(): Boolean {
    val ctx = MyAccesibilityService.holder.context
    // Reads the stored flag from the holder context.
    return NotchPreferences.wasZenteNixEnabled(ctx)
}
