/*
 * Hides all island views, and may advance the island state machine, but only while the
 * accessibility holder's main view is visible.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.AccessibilityCheckRoutine() {
    if (MyAccesibilityService.holder.mainViewVisibility != View.VISIBLE) return
    IslandAnimator.hideAllViews()
    // Steps the state machine only with the island enabled and the small view not VISIBLE.
    if (IslandPrefs.isIslandEnabled() && MyAccesibilityService.holder.smallViewVisibility != View.VISIBLE) {
        IslandAnimator.updateStateMachine()
    }
}
