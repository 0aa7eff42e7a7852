/*
 * Closes the notification overlay by hiding the frame, persisting state, marking the notification
 * inactive but visible and resetting the store; flags are then restored or reset depending on
 * which layout views are showing.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.CallSessionManager
import app.notch2.FlagStore
import app.notch2.IslandAnimator
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.notch2.NotifOverlay
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.OverlayCleanupRoutine() {
    IslandAnimator.hideFrameView()
    NotchStateStore.persistState(true)
    NotchStateStore.setNotifActive(false)
    NotchStateStore.setNotifVisible(true)
    // Restores flags only with the top view hidden and a non-zero state code.
    if (NotchLayoutHolder.topVisibility != View.VISIBLE && NotchLayoutHolder.notifStateCode != 0) {
        FlagStore.restoreFlags()
    }
    NotchStateStore.resetState()
    if (NotchLayoutHolder.notchRateMotion?.visibility == View.VISIBLE) {
        // A null handler or runnable skips the removal; the flags still reset.
        NotifOverlay.runnable?.let { NotifOverlay.handler?.removeCallbacks(it) }
        FlagStore.resetFlags()
    }
    if (NotchLayoutHolder.settingsMotion?.visibility == View.VISIBLE) {
        CallSessionManager.showFindDirection()
    }
}
