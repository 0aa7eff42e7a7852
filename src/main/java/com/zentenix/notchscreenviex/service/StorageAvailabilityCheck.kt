/*
 * Returns true when any feature is enabled or either premium check passes, stopping at the first
 * true result.
 */
package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

suspend fun MyAccesibilityService.storageAvailabilityCheck(): Boolean {
    return (AppSettings.isAnyFeatureEnabled(MyAccesibilityService.context) ||
            NotchPreferences.isLimitedPremiumActive(MyAccesibilityService.context) ||
            NotchPreferences.hasPremiumAccess(MyAccesibilityService.context))
}
