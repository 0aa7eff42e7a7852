package com.zentenix.notchscreenview.service

import app.notch2.IslandController2
import app.notch2.IslandPrefs
import app.notch2.NotchController2
import app.notch2.NotificationHelper
import app.notch2.PanelVisibilityController

private suspend fun FloatingNotifService.ResetTimerRoutine() {
    PanelVisibilityController.setPanelVisible(true)
    // With a non-zero count flag, only the panel and timer state change; both displays keep their
    // current text.
    if (MyAccesibilityService.holder.getCountFlag() != 0) {
        NotificationHelper.resetTimerState()
        return
    }
    IslandController2.hideTimeView()
    MyAccesibilityService.holder.getTimerView()?.text = "00:00"
    NotchController2.stopWatchText?.text = "00:00"
    if (IslandPrefs.isOverlayVisible() && MyAccesibilityService.holder.getPendingFlag() != 0) {
        IslandController2.updateStateMachine()
    }
    // Both paths end by resetting the timer state.
    NotificationHelper.resetTimerState()
}
