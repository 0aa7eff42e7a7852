/*
 * Reports whether the notch preferences mark the trial as ending soon for this context.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal suspend fun queryUsageCoroutine(context: Context): Boolean = NotchPreferences.isTrialEndingSoon(context)
