/*
 * Combines three preference checks into one answer: true when any feature is enabled, limited
 * premium is active, or premium access exists.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class HasAnyOverlayPermission(private val service: MyAccesibilityService) {
    /**
     * Each check uses the shared service context and falls back to the application context when
     * that is null. The || stops at the first true.
     */
    private suspend operator fun invoke(): Boolean =
        AppSettings.isAnyFeatureEnabled(
            MyAccesibilityService.serviceState.context ?: service.applicationContext
        ) ||
                NotchPreferences.isLimitedPremiumActive(
                    MyAccesibilityService.serviceState.context ?: service.applicationContext
                ) ||
                NotchPreferences.hasPremiumAccess(
                    MyAccesibilityService.serviceState.context ?: service.applicationContext
                )
}
