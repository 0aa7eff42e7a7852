/*
 * Restores the notch overlay from the service holder's state when allowed, then clears the
 * holder's pending flag.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.IslandController2
import app.notch2.IslandMonitor
import app.notch2.NotchController
import app.notch2.NotchWidthMode

internal suspend fun showOverlayCoroutine2(force: Boolean) {
    with(MyAccesibilityService.holder) {
        // Wave state 4 is required; with force set, the restore is skipped when lastState is -2 or
        // lower and the island monitor is fully ready.
        if (waveState == 4 &&
            (NotchController.lastState > -2 || !force || !IslandMonitor.isFullyReady())
        ) {
            NotchController.applyState(
                if (IslandController2.isShown()) NotchWidthMode.EXTRA_WIDTH else NotchWidthMode.ORIGINAL_WIDTH,
                animate = true
            )
            with(overlayView) {
                this?.visibility = View.VISIBLE
                setOverlayVisibility(View.VISIBLE)
            }
        }
        // Runs whether or not the overlay was restored.
        setPending(false)
    }
}
