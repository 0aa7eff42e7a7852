/*
 * Returns the auto-hide-at-unused setting NotchPreferences reads with the application context.
 */
package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun MyAccesibilityService.widthCheckCoroutine(): Boolean =
    NotchPreferences.isAutoHideAtUnused(applicationContext)
