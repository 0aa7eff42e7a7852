/*
 * Reports whether the notch preferences grant premium access for this context.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal suspend fun queryContextCoroutine(context: Context): Boolean = NotchPreferences.hasPremiumAccess(context)
