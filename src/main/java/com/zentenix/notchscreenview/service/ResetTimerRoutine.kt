/*
 * Hides the timer panel, then, if the holder's timer view is visible, hides it, zeroes both
 * stopwatch labels and may advance the island state machine; the timer state is reset on every
 * path.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.notch2.NotificationHelper
import app.notch2.PanelVisibilityController
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.ResetTimerRoutine() {
    PanelVisibilityController.hideTimerPanel(true)
    // With the timer view not visible, only the timer state is reset before returning.
    if (MyAccesibilityService.holder.timerViewVisibility != View.VISIBLE) {
        NotificationHelper.resetTimerState()
        return
    }
    IslandAnimator.hideTimeView()
    MyAccesibilityService.holder.timerLabel?.text = "00:00"
    NotchLayoutHolder.stopWatchText?.text = "00:00"
    if (IslandPrefs.isIslandEnabled() && MyAccesibilityService.holder.smallViewVisibility != View.VISIBLE) {
        IslandAnimator.updateStateMachine()
    }
    NotificationHelper.resetTimerState()
}
