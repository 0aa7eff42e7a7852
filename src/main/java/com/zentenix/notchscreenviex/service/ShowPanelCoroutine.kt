package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch2.NotchWidthMode
import app.notch2.IslandAnimator
import app.notch2.IslandMonitor
import app.notch2.NotchController

suspend fun MyAccesibilityService.showPanelCoroutine(animated: Boolean) {
    val state = com.zentenix.notchscreenviex.service.MyAccesibilityService.Companion
    // Only acts when the panel was hidden by hidePanelCoroutine, which sets state 4.
    if (state.overlayVisibility == View.INVISIBLE) {
        // Restores at once unless an animated show can wait for a ready monitor.
        if (NotchController.lastState > -2 || !animated || !IslandMonitor.isFullyReady()) {
            // IslandAnimator checks if dynamic island is shown to default to extra_width
            val finalMode = if (IslandAnimator.canShowIsland()) {
                NotchWidthMode.EXTRA_WIDTH
            } else {
                NotchWidthMode.ORIGINAL_WIDTH
            }
            // Apply the width, and show the notch the hide left invisible, before making the panel visible.
            NotchController.applyState(finalMode, true, true, false)
            
            state.overlayView?.visibility = View.VISIBLE
            state.overlayVisibility = View.VISIBLE
        }
    }
    // Cleared in every path, even when the panel is not restored.
    state.overlayPending = false
}
