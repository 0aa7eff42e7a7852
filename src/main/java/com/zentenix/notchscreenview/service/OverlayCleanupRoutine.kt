package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.CallSessionManager
import app.notch2.FlagStore
import app.notch2.IslandController2
import app.notch2.IslandPrefs
import app.notch2.NotchController2
import app.notch2.NotifOverlay

/**
 * Unlike OverlayHideRoutine, this also cancels the pending NotifOverlay callback and resets flags
 * when the rate view is visible.
 */
private suspend fun FloatingNotifService.OverlayCleanupRoutine() {
    IslandController2.hideFrameView()
    IslandPrefs.setIslandOverlay(true)
    IslandPrefs.setOverlayHidden(false)
    IslandPrefs.setOverlayShown(true)
    // Both codes must be non-zero; either one at zero skips the restore.
    if (NotchController2.topVisibility != 0 && NotchController2.notifStateCode != 0) {
        FlagStore.restoreFlags()
    }
    // Uses the parameter's default value
    IslandPrefs.setNotchOverlay()
    if (NotchController2.notchRateMotion?.visibility == View.VISIBLE) {
        // The callback is removed before resetting, so it cannot run later on reset flags.
        NotifOverlay.runnable?.let { NotifOverlay.handler?.removeCallbacks(it) }
        FlagStore.resetFlags()
    }
    if (NotchController2.settingsMotion?.visibility == View.VISIBLE) {
        CallSessionManager.showFindDirection()
    }
}
