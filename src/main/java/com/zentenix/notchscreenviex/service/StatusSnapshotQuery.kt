package com.zentenix.notchscreenviex.service

import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * StatusSnapshotQuery.kt
 * Queries the holder context for three preference flags and
 * returns them as a Triple (control panel shown, control panel in lock screen,
 * charging popup enabled).
 */
fun StatusSnapshotQuery(): Triple<Boolean, Boolean, Boolean> {
    // All three flags are read from the holder context, in the order they appear in the Triple.
    val ctx = MyAccesibilityService.holder.context
    val showControlPanel = NotchPreferences.isShowControlPanel(ctx)
    val controlPanelInLockScreen = NotchPreferences.isControlPanelInLockScreen(ctx)
    val chargingPopupEnabled = NotchPreferences.isChargingConnectPopup(ctx)
    return Triple(showControlPanel, controlPanelInLockScreen, chargingPopupEnabled)
}
