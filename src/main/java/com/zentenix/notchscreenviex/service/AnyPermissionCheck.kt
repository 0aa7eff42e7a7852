package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

/**
 * AnyPermissionCheck.kt
 * Checks if any permission/feature is enabled via the holder context
 * or the service context as fallback.
 */
fun AnyPermissionCheck(service: MyAccesibilityService): Boolean {
    val featureContext = MyAccesibilityService.holder.context
    // Each check falls back to the application context when the holder has none, and stops at the
    // first true.
    if (AppSettings.isAnyFeatureEnabled(featureContext ?: service.applicationContext)) return true
    val premiumContext = MyAccesibilityService.holder.context
    if (NotchPreferences.isLimitedPremiumActive(premiumContext ?: service.applicationContext)) return true
    val extensionContext = MyAccesibilityService.holder.context
    if (NotchPreferences.hasPremiumAccess(extensionContext ?: service.applicationContext)) return true
    // False only when all three checks are false.
    return false
}
