/*
 * Reports whether auto-hide when unused is enabled, read through the service's application
 * context.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal suspend fun stateCheckCoroutine(service: MyAccesibilityService): Boolean =
    NotchPreferences.isAutoHideAtUnused(service.applicationContext)
