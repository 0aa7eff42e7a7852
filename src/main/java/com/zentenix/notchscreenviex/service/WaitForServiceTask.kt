/*
 * Does nothing unless the main view is visible. It then hides all island views, and updates the
 * state machine only when the island is enabled and the small view is hidden.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import app.notch2.IslandAnimator
import app.notch2.IslandPrefs

internal suspend fun waitForServiceTask() {
    if (MyAccesibilityService.mainViewVisibility != View.VISIBLE) return
    IslandAnimator.hideAllViews()
    if (IslandPrefs.isIslandEnabled()) {
        if (MyAccesibilityService.smallViewVisibility != View.VISIBLE) {
            IslandAnimator.updateStateMachine()
        }
    }
}
