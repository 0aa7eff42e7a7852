/*
 * Runs a fixed sequence against shared notch singletons. It hides the frame view, sets
 * NotchStateStore flags and conditionally hides the notification view before resetting state. It
 * then tears down the rate view and reacts to a visible settings view.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch2.CallSessionManager
import app.notch2.HandlerHolder
import app.notch2.IslandAnimator
import app.notch2.NotchFlags
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore

internal suspend fun hideIslandTask() {
    IslandAnimator.hideFrameView()
    NotchStateStore.persistState(true)
    NotchStateStore.setNotifActive(false)
    NotchStateStore.setNotifVisible(true)
    if (NotchLayoutHolder.topVisibility != View.VISIBLE) {
        if (NotchLayoutHolder.notifStateCode != 0) NotchFlags.hideNotificationView()
    }
    NotchStateStore.resetState()
    // The rate view is hidden only while it is visible. Any runnable pending on HandlerHolder's
    // handler is removed first, so it does not run after the hide.
    val w = NotchLayoutHolder.notchRateMotion
    if (w != null && w.visibility == View.VISIBLE) {
        val r = HandlerHolder.runnable
        if (r != null) HandlerHolder.handler?.removeCallbacks(r)
        NotchFlags.hideRateView()
    }
    // The settings view is not hidden here; showFindDirection is called instead, and only while
    // that view is visible.
    val s = NotchLayoutHolder.settingsMotion
    if (s != null && s.visibility == View.VISIBLE) {
        CallSessionManager.showFindDirection()
    }
}
