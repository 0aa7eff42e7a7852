package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenview.utils.NotchPreferences

/**
 * True when any feature is on, or limited premium or full premium access is active.
 */
suspend fun hasAnyFeatureEnabled(): Boolean {
    return NotchPreferences.isAnyFeatureEnabled(MyAccesibilityService.context) ||
            NotchPreferences.isLimitedPremiumActive(MyAccesibilityService.context) ||
            NotchPreferences.hasPremiumAccess(MyAccesibilityService.context)
}
