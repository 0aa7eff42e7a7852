/*
 * Returns the remaining trial days stored in the notch preferences for this context.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal suspend fun loadConfigCoroutine(context: Context) = NotchPreferences.getTrialRemainingDays(context)
