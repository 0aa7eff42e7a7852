package com.zentenix.notchscreenviex.service

import android.content.Context

/**
 * True when any feature is enabled, or failing that when limited premium is active.
 */
suspend fun MyAccesibilityService.permissionCheckCoroutine(context: Context): Boolean {
    return com.zentenix.notchscreenviex.utils.NotchPreferences.isAnyFeatureEnabled(context) ||
            com.zentenix.notchscreenviex.utils.NotchPreferences.isLimitedPremiumActive(context)
}
