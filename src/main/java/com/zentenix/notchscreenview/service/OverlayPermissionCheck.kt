/*
 * Returns the auto-hide-when-unused preference from NotchPreferences, read with the service's
 * application context rather than the shared state context.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class OverlayPermissionCheck(private val service: MyAccesibilityService) {
    private suspend operator fun invoke(): Boolean =
        NotchPreferences.isAutoHideAtUnused(service.applicationContext)
}
