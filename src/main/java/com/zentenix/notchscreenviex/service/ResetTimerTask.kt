/*
 * Always hides the timer panel and always ends with NotificationHelper.resetTimerState. When the
 * timer view is visible, it also hides that view and sets both timer labels to "00:00". It then
 * updates the island state machine only if the island is enabled and the small view is hidden.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch2.PanelVisibilityController
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.notch2.NotificationHelper

internal suspend fun resetTimerTask() {
    PanelVisibilityController.hideTimerPanel(true)
    val svc = MyAccesibilityService
    // This early exit still resets the timer state, so both paths finish the same way.
    if (svc.timerViewVisibility != View.VISIBLE) {
        NotificationHelper.resetTimerState()
        return
    }
    IslandAnimator.hideTimeView()
    val lp = svc.timerLabel
    lp?.text = "00:00"
    NotchLayoutHolder.stopWatchText?.text = "00:00"
    if (IslandPrefs.isIslandEnabled()) {
        if (svc.smallViewVisibility != View.VISIBLE) {
            IslandAnimator.updateStateMachine()
        }
    }
    NotificationHelper.resetTimerState()
}
