package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * ClickNotifInLockCheck.kt
 * Checks if a specific feature is enabled via NotchPreferences.
 */
fun ClickNotifInLockCheck(): Boolean {
    val ctx = MyAccesibilityService.holder.context
    // Reads the flag from the holder context.
    return NotchPreferences.isAllowClickNotifInLock(ctx)
}
