package com.zentenix.notchscreenviex.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Returns whether NotchPreferences says a notification should be shown for the given context.
 */
suspend fun MyAccesibilityService.statusQueryCoroutine(context: Context): Boolean {
    return NotchPreferences.shouldShowNotification(context)
}
