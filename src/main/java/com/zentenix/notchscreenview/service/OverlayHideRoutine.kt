/*
 * Hides the notification frame, persists state, marks the notification inactive but visible and
 * resets the store, like the cleanup routine but never touching the rate-motion runnable.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.CallSessionManager
import app.notch2.FlagStore
import app.notch2.IslandAnimator
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.OverlayHideRoutine() {
    IslandAnimator.hideFrameView()
    NotchStateStore.persistState(true)
    NotchStateStore.setNotifActive(false)
    NotchStateStore.setNotifVisible(true)
    if (NotchLayoutHolder.topVisibility != View.VISIBLE && NotchLayoutHolder.notifStateCode != 0) {
        FlagStore.restoreFlags()
    }
    NotchStateStore.resetState()
    // Shows the find-direction view only while the settings motion view is visible.
    if (NotchLayoutHolder.settingsMotion?.visibility == View.VISIBLE) {
        CallSessionManager.showFindDirection()
    }
}
