/*
 * Reports whether an active trial is recorded in the notch preferences for this context.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal suspend fun queryFlagCoroutine(context: Context): Boolean = NotchPreferences.hasActiveTrial(context)
