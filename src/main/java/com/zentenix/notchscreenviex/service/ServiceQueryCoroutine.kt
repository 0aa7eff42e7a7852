/*
 * Returns whether NotchPreferences reports an active trial for the given context.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun MyAccesibilityService.serviceQueryCoroutine(context: Context): Boolean {
    return NotchPreferences.hasActiveTrial(context)
}
