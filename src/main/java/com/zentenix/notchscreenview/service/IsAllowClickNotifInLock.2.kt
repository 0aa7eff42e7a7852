package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class IsAllowClickNotifInLock {
    /**
     * Reads whether tapping notifications is allowed while the device is locked.
     */
    private suspend operator fun invoke(): Boolean {
        return NotchPreferences.isAllowClickNotifInLock(MyAccesibilityService.serviceState.context)
    }
}
