package com.zentenix.notchscreenview.service

import notch2.IslandPrefs
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal class LoadFeatureFlags {

    /**
     * The triple order is fixed: show control panel, control panel on lock screen, charging
     * connect popup. All three values read the shared service context, which can be null.
     */
    private suspend operator fun invoke(): Triple<Boolean, Boolean, Boolean> {
        return Triple(
            NotchPreferences.isShowControlPanel(com.zentenix.notchscreenview.service.MyAccesibilityService.serviceState.context),
            NotchPreferences.isControlPanelInLockScreen(com.zentenix.notchscreenview.service.MyAccesibilityService.serviceState.context),
            IslandPrefs.isChargingConnectPopup(com.zentenix.notchscreenview.service.MyAccesibilityService.serviceState.context)
        )
    }
}
