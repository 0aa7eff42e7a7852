package com.zentenix.notchscreenview.service

import core.CallSessionManager
import core.IslandAnimator
import core.IslandPrefs
import app.notch2.NotchFlags
import app.notch2.NotchLayoutHolder
import android.view.View

/**
 * Waits for the animator to go idle before touching island state, so these pref updates are not
 * applied under a running animation.
 */
internal suspend fun FloatingNotifService.FloatingNotifStartupCoroutine() {
    IslandAnimator.awaitIdle()
    IslandPrefs.updateIsland(true)
    IslandPrefs.setExpanded(false)
    IslandPrefs.setActive(true)

    // The stored layout is applied only once both dimensions are non-zero; a zero size means none
    // was measured yet.
    if (NotchLayoutHolder.islandWidth != 0 && NotchLayoutHolder.islandHeight != 0) {
        NotchFlags.applyLayout()
    }

    IslandPrefs.refreshLayout()

    val settingsNotificationView = NotchLayoutHolder.notificationView

    if (settingsNotificationView?.visibility == View.VISIBLE) {
        CallSessionManager.refreshCallView()
    }
}
