/*
 * Syncs the overlay notch width with preferences while the notch is visible, either widening to
 * extra width or shrinking back to the original width. The notch-device and auto-hide checks run
 * on the IO dispatcher, and any exception is discarded.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notch2.IslandAnimator
import app.notch2.NotchController
import app.notch2.NotchLayout
import app.notch2.NotchManager
import app.notch2.NotchWidthMode
import app.recorder.AppPreferences

suspend fun OtherNotchSettingsActivity.syncNotchWidth() {
    val ctx = this
    try {
        if (NotchLayout.isNotchVisible()) {
            val viewToUse = MyAccesibilityService.overlayView ?: return
            val isExtraWidth = NotchPreferences.isAutoSmallNotchExpand(ctx)
            // Stored width under the notchWidth key, falling back to the manager's current notch
            // width.
            val originalWidth =
                AppPreferences.getInt(
                    MyAccesibilityService.context,
                    "notchWidth",
                    NotchManager.notchWidth,
                )
            val notchAvailable =
                withContext(Dispatchers.IO) {
                    NotchPreferences.isNotchDevice(ctx)
                }
            val autoHide =
                withContext(Dispatchers.IO) {
                    NotchPreferences.isAutoHideAtUnused(ctx)
                }
            // On notch devices with auto-hide enabled, a negative animation state ends the sync
            // and leaves the width alone.
            if (notchAvailable && autoHide && NotchController.animState < 0) {
                return
            }
            if (isExtraWidth) {
                if (IslandAnimator.canShowIsland()) {
                    NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
                }
            } else {
                // Shrinks only if the view is wider, e.g. width 300 against stored 200.
                if (viewToUse.width > originalWidth) {
                    NotchController.applyState(NotchWidthMode.ORIGINAL_WIDTH)
                }
            }
        }
    } catch (_: Exception) {
    }
}
