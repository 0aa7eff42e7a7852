package com.zentenix.notchscreenviex.service

import notch.AppSettings2
import app.notch2.IslandController2
import notch.IslandPrefs
import notch.NotchLayoutHolder
import app.notch2.NotificationHelper

internal suspend fun resetTimerTask() {
    AppSettings2.stopTimer(true)
    val svc = MyAccesibilityService
    // The timer stops on both paths. When this branch is taken, the displayed texts keep their
    // values and only the state is reset.
    if (svc.timerViewVisibility != 0) {
        NotificationHelper.resetTimerState()
        return
    }
    IslandController2.hideTimeView()
    val lp = svc.timerText
    lp?.text = "00:00"
    NotchLayoutHolder.stopWatchText?.text = "00:00"
    if (IslandPrefs.isIslandEnabled()) {
        if (svc.smallViewVisibility != 0) {
            IslandController2.updateStateMachine()
        }
    }
    NotificationHelper.resetTimerState()
}
