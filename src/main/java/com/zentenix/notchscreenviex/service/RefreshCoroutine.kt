/*
 * Asks NotchPreferences to reconcile notch states for the context; nothing is returned.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun MyAccesibilityService.refreshCoroutine(context: Context) {
    NotchPreferences.reconcileNotchStates(context)
}
