/*
 * Reports whether NotchPreferences grants premium access for the given context.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context

suspend fun MyAccesibilityService.booleanCheckCoroutine(context: Context): Boolean {
    return com.zentenix.notchscreenviex.utils.NotchPreferences.hasPremiumAccess(context)
}
