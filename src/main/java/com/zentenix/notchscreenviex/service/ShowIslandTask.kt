/*
 * Repeats hideIslandTask's frame hide, NotchStateStore updates, conditional notification hide and
 * state reset, but leaves the rate view and its handler callback untouched.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import app.notch2.NotchFlags
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore

internal suspend fun showIslandTask() {
    IslandAnimator.hideFrameView()
    NotchStateStore.persistState(true)
    NotchStateStore.setNotifActive(false)
    NotchStateStore.setNotifVisible(true)
    if (NotchLayoutHolder.topVisibility != View.VISIBLE) {
        if (NotchLayoutHolder.notifStateCode != 0) NotchFlags.hideNotificationView()
    }
    NotchStateStore.resetState()
    // Does nothing when the settings view is null or not visible.
    val s = NotchLayoutHolder.settingsMotion
    if (s != null && s.visibility == View.VISIBLE) {
        CallSessionManager.showFindDirection()
    }
}
