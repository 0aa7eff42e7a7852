/*
 * Reads three NotchPreferences flags into one Triple, all with the shared service-state context.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal class LoadFeatureFlags {

    private suspend operator fun invoke(): Triple<Boolean, Boolean, Boolean> {
        // The order is fixed: show control panel first, control panel on lock screen second,
        // charging connect popup third.
        return Triple(
            NotchPreferences.isShowControlPanel(MyAccesibilityService.serviceState.context),
            NotchPreferences.isControlPanelInLockScreen(MyAccesibilityService.serviceState.context),
            NotchPreferences.isChargingConnectPopup(MyAccesibilityService.serviceState.context)
        )
    }
}
