/*
 * Runs at service start: it awaits AlarmSync's animation, updates the island, clears isExpanded
 * and marks the state store active, then refreshes flags and layout. After those steps it may show
 * the find-direction view.
 */
package com.zentenix.notchscreenviex.service

import androidx.core.view.isVisible
import app.notch2.AlarmSync
import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import app.notch2.NotchFlags
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore

suspend fun FloatingNotifService.startupRoutine() {
    AlarmSync.awaitAnimation()
    IslandPrefs.updateIsland(true)
    NotchLayoutHolder.isExpanded = false
    NotchStateStore.setActive(true)
    // Flags refresh only when both the top visibility and the notification state code are
    // non-zero.
    if (NotchLayoutHolder.getTopVisibility() != 0 &&
        NotchLayoutHolder.getNotifStateCode() != 0
    ) {
        NotchFlags.refresh()
    }
    IslandAnimator.refreshIslandLayout()
    val settingsMotionView = NotchLayoutHolder.getSettingsMotion()
    // A null settings motion view skips the find-direction call.
    if (settingsMotionView != null) {
        if (settingsMotionView.isVisible) {
            CallSessionManager.showFindDirection()
        }
    }
}
