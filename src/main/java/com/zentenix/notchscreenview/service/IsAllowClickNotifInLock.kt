/*
 * Reads the isAllowClickNotifInLock preference in two ways: a top-level function uses
 * MyAccesibilityService.context, and the class's private invoke operator uses
 * serviceState.context.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun isAllowClickNotifInLock(): Boolean {
    return NotchPreferences.isAllowClickNotifInLock(MyAccesibilityService.context)
}

internal class IsAllowClickNotifInLock {
    private suspend operator fun invoke(): Boolean {
        return NotchPreferences.isAllowClickNotifInLock(MyAccesibilityService.serviceState.context)
    }
}
