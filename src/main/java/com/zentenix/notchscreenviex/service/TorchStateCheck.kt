/*
 * Exposes the show-control-panel preference, read again from NotchPreferences on every access.
 */
package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

val MyAccesibilityService.torchStateCheck: Boolean
    get() = NotchPreferences.isShowControlPanel(MyAccesibilityService.context)
