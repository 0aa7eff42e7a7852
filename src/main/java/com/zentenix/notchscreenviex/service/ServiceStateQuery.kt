package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * ServiceStateQuery.kt
 * Queries the service state to check if auto-hide is enabled.
 */
fun ServiceStateQuery(service: MyAccesibilityService): Boolean {
    // Reads through the application context, so the answer does not depend on the service's own
    // context.
    val ctx = service.applicationContext
    return NotchPreferences.isAutoHideAtUnused(ctx)
}
