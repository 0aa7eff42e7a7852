package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * True when any one of the three preference flags is set.
 */
suspend fun MyAccesibilityService.storageAvailabilityCheck(): Boolean {
    return (NotchPreferences.isAnyFeatureEnabled(MyAccesibilityService.context) ||
            NotchPreferences.isLimitedPremiumActive(MyAccesibilityService.context) ||
            NotchPreferences.isExtensionActive(MyAccesibilityService.context))
}
