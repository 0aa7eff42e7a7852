package com.zentenix.notchscreenview.service

import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.AccessibilityCheckRoutine() {
    // A non-zero block flag returns before any view is hidden.
    if (MyAccesibilityService.holder.mainViewVisibility != 0) return
    IslandAnimator.hideAllViews()
    if (IslandPrefs.isIslandEnabled() && MyAccesibilityService.holder.smallViewVisibility != 0) {
        IslandAnimator.updateStateMachine()
    }
}
