package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.CallSessionManager
import app.notch2.FlagStore
import app.notch2.IslandController2
import app.notch2.IslandPrefs
import app.notch2.NotchController2

/**
 * Same steps as OverlayCleanupRoutine, except it never cancels the NotifOverlay callback or resets
 * flags for the rate view.
 */
private suspend fun FloatingNotifService.OverlayHideRoutine() {
    IslandController2.hideFrameView()
    IslandPrefs.setIslandOverlay(true)
    IslandPrefs.setOverlayHidden(false)
    IslandPrefs.setOverlayShown(true)
    // Both codes must be non-zero to restore flags.
    if (NotchController2.topVisibility != 0 && NotchController2.notifStateCode != 0) {
        FlagStore.restoreFlags()
    }
    // Uses the parameter's default value
    IslandPrefs.setNotchOverlay()
    if (NotchController2.settingsMotion?.visibility == View.VISIBLE) {
        CallSessionManager.showFindDirection()
    }
}
