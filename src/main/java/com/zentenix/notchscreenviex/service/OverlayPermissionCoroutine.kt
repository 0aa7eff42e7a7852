/*
 * Returns true when NotchPreferences.isTrialEndingSoon holds for the given context; no other
 * checks are made.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun MyAccesibilityService.overlayPermissionCoroutine(context: Context): Boolean {
    return NotchPreferences.isTrialEndingSoon(context)
}
