package com.zentenix.notchscreenviex.service

import androidx.core.view.isVisible
import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import app.notch2.NotchFlags
import app.notch2.NotchLayoutHolder

/**
 * Marks the island ready and not busy before showing it, then refreshes flags only when both the
 * top view and the notification state code are nonzero.
 */
suspend fun FloatingNotifService.startupRoutine() {
    IslandAnimator.initialize()
    IslandPrefs.updateIsland(true)
    IslandPrefs.setBusy( false)
    IslandPrefs.setReady( true)
    if (NotchLayoutHolder.getTopVisibility() != 0 &&
        NotchLayoutHolder.getNotifStateCode() != 0
    ) {
        NotchFlags.refresh()
    }
    IslandPrefs.showIsland()
    val settingsMotionView = NotchLayoutHolder.getSettingsMotion()
    if (settingsMotionView != null) {
        // The find-direction prompt is shown only when the settings motion view exists and is
        // visible.
        if (settingsMotionView.isVisible) {
            CallSessionManager.showFindDirection()
        }
    }
}
