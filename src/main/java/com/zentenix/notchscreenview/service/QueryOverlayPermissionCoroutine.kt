/*
 * Reports whether the overlay may run for this context.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

/**
 * True when any feature is enabled or limited premium is active; the premium check runs only when
 * no feature is enabled.
 */
internal suspend fun queryOverlayPermissionCoroutine(context: Context): Boolean =
    AppSettings.isAnyFeatureEnabled(context) || NotchPreferences.isLimitedPremiumActive(context)
