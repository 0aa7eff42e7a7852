/*
 * Runs one reconciliation of the stored notch states for the given context.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal fun applyStateCoroutine(context: Context) {
    NotchPreferences.reconcileNotchStates(context)
}
