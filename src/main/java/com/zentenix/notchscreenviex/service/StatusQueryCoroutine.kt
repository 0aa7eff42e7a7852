package com.zentenix.notchscreenviex.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Returns the service-query preference flag for the given context.
 */
suspend fun MyAccesibilityService.statusQueryCoroutine(context: Context): Boolean {
    return NotchPreferences.isServiceQueryEnabled(context)
}
