/*
 * Runs the island startup steps in a fixed order. It first waits for AlarmSync's animation, then
 * updates the island, collapses the layout and marks the state active before refreshing the
 * layout.
 */
package com.zentenix.notchscreenview.service

import app.notch2.AlarmSync
import app.notch2.CallSessionManager
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import app.notch2.NotchFlags
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import android.view.View
import com.zentenix.notchscreenviex.service.FloatingNotifService

internal suspend fun FloatingNotifService.FloatingNotifStartupCoroutine() {
    AlarmSync.awaitAnimation()
    IslandPrefs.updateIsland(true)
    NotchLayoutHolder.isExpanded = false
    NotchStateStore.setActive(true)

    // The layout is applied only when both island dimensions are non-zero. A width of 0 skips this
    // step.
    if (NotchLayoutHolder.islandWidth != 0 && NotchLayoutHolder.islandHeight != 0) {
        NotchFlags.applyLayout()
    }

    IslandAnimator.refreshIslandLayout()

    val settingsNotificationView = NotchLayoutHolder.notificationView

    // The notch is refreshed only while the stored notification view exists and is visible.
    if (settingsNotificationView?.visibility == View.VISIBLE) {
        CallSessionManager.refreshNotch()
    }
}
