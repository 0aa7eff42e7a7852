/*
 * True when any AppSettings feature is enabled or limited premium is active; short-circuiting
 * skips the second check.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context

suspend fun MyAccesibilityService.permissionCheckCoroutine(context: Context): Boolean {
    return com.zentenix.notchscreenview.utils.AppSettings.isAnyFeatureEnabled(context) ||
            com.zentenix.notchscreenviex.utils.NotchPreferences.isLimitedPremiumActive(context)
}
