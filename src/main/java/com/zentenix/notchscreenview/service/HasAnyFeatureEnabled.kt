/*
 * Returns true when AppSettings reports any feature enabled or either NotchPreferences premium
 * check passes, using the service's shared context; the checks stop at the first true.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun hasAnyFeatureEnabled(): Boolean {
    return AppSettings.isAnyFeatureEnabled(MyAccesibilityService.context) ||
            NotchPreferences.isLimitedPremiumActive(MyAccesibilityService.context) ||
            NotchPreferences.hasPremiumAccess(MyAccesibilityService.context)
}
