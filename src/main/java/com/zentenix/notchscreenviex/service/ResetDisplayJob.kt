/*
 * Refreshes the island after a notification change. ShowNotifJob runs it on the Main dispatcher.
 * Both branches apply the same badge, overlay and collapse steps and end with
 * PanelVisibilityController.reset. Only a match from isTimerNotification also sets both timer
 * labels to "00:00" and resets the timer state.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import android.service.notification.StatusBarNotification
import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.notch2.NotificationHelper
import app.notch2.NotchStateStore
import app.notch2.PanelVisibilityController

/**
 * Visibility checks against 0 mean View.VISIBLE. A null bigNotchLayout makes that check false.
 * The status view is the timer's island view (badgeView), whose state is badgeState.
 */
internal suspend fun resetDisplayJob(
    notification: StatusBarNotification,
    timerText: String,
    timerSubText: String,
    keyPhrases: List<String>,
) {
    if (NotificationHelper.isTimerNotification(
            notification,
            FloatingNotifService.previousNotification(),
            timerText,
            timerSubText,
            keyPhrases
        )
    ) {
        // updateStateMachine runs only when the badge is in state 0 and the overlay is enabled but
        // not currently visible.
        if (MyAccesibilityService.badgeState == 0) {
            IslandAnimator.hideStatusView()

            if (NotchStateStore.isOverlayEnabled()) {
                if (MyAccesibilityService.overlayVisibility != View.VISIBLE) IslandAnimator.updateStateMachine()
            }
        }

        // The collapse and showTimer pair runs only when the close view and the big notch layout
        // are both visible.
        if (NotchLayoutHolder.closeVisibility == View.VISIBLE && NotchLayoutHolder.bigNotchLayout?.visibility == View.VISIBLE) {
            IslandAnimator.setCollapsed(true)
            CallSessionManager.showTimer()
        }

        // Either label may be null, and the safe calls then skip it.
        NotchLayoutHolder.notifTagText?.text = "00:00"
        MyAccesibilityService.timerLabel?.text = "00:00"
        NotificationHelper.resetTimerState()
        PanelVisibilityController.reset()
    } else {
        if (MyAccesibilityService.badgeState == 0) {
            IslandAnimator.hideStatusView()

            if (NotchStateStore.isOverlayEnabled()) {
                if (MyAccesibilityService.overlayVisibility != View.VISIBLE) IslandAnimator.updateStateMachine()
            }
        }

        if (NotchLayoutHolder.closeVisibility == View.VISIBLE && NotchLayoutHolder.bigNotchLayout?.visibility == View.VISIBLE) {
            IslandAnimator.setCollapsed(true)
            CallSessionManager.showTimer()
        }

        PanelVisibilityController.reset()
    }
}
