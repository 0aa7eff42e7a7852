/*
 * Returns, as an Int, the first component of NotchPreferences.getTrialRemainingDays for the
 * context.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun MyAccesibilityService.loadConfigCoroutine(context: Context): Int {
    return NotchPreferences.getTrialRemainingDays(context).first.toInt()
}
