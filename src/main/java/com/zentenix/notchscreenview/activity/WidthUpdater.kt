/*
 * Picks a notch width mode while the notch is visible and an overlay view exists. It reads the
 * isAutoSmallNotchExpand preference, the stored notchWidth (defaulting to NotchManager.notchWidth)
 * and the two preference checks. With isAutoSmallNotchExpand on, it applies EXTRA_WIDTH if the
 * island can show. With it off, it applies ORIGINAL_WIDTH only when the overlay is wider than the
 * stored width.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.IslandAnimator
import app.notch2.NotchController
import app.notch2.NotchLayout
import app.notch2.NotchManager
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notch2.NotchWidthMode
import com.zentenix.notchscreenviex.activity.OtherNotchSettingsActivity

class WidthUpdater(private val activity: OtherNotchSettingsActivity) {
    suspend fun run() {
        // Every exception is swallowed, so run never throws to its caller.
        try {
            if (!NotchLayout.isNotchVisible()) return
            val overlayView = MyAccesibilityService.overlayView ?: return
            val notchEnabled = NotchPreferences.isAutoSmallNotchExpand(activity)
            val widthValue = AppPreferences.getInt(MyAccesibilityService.context, "notchWidth", NotchManager.notchWidth)
            // Preference reads run on the IO dispatcher
            val notchVisible = withContext(Dispatchers.IO) { NotchCheck(activity).run() }
            val secondaryVisible = withContext(Dispatchers.IO) { SecondaryNotchCheck(activity).run() }
            // When both checks are true and animState is negative, the width is left untouched.
            if (notchVisible && secondaryVisible && NotchController.animState < 0) return
            if (notchEnabled) {
                if (IslandAnimator.canShowIsland()) {
                    NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                }
            } else if (overlayView.width > widthValue) {
                NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
            }
        } catch (_: Exception) {
        }
    }
}
