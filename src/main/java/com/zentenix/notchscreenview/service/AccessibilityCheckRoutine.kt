package com.zentenix.notchscreenview.service

import app.notch2.IslandAnimator
import app.notch2.IslandPrefs

private suspend fun FloatingNotifService.AccessibilityCheckRoutine() {
    // A non-zero block flag returns before any view is hidden.
    if (MyAccesibilityService.holder.getBlockFlag() != 0) return
    IslandAnimator.hideAllViews()
    if (IslandPrefs.isOverlayVisible() && MyAccesibilityService.holder.getPendingFlag() != 0) {
        IslandAnimator.updateStateMachine()
    }
}
