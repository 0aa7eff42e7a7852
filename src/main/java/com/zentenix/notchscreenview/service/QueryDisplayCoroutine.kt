/*
 * Reports whether the notch preferences say a notification should be shown for this context.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal suspend fun queryDisplayCoroutine(context: Context): Boolean =
    NotchPreferences.shouldShowNotification(context)
