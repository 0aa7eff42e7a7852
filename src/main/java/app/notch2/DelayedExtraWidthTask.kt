/*
 * After a 200 ms suspension, switches the notch to EXTRA_WIDTH on the main dispatcher when
 * auto-expand, IslandAnimator.canShowIsland and the panel check all pass.
 */
package app.notch2

import android.os.SystemClock
import app.notch2.NotchWidthMode
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun delayedExtraWidthTask() {
        delay(200)
        val ctx = MyAccesibilityService.serviceState.context
        val autoExpand = NotchPreferences.isAutoSmallNotchExpand(ctx)
        val active = IslandAnimator.canShowIsland()
        val elapsed = SystemClock.elapsedRealtime() - NotchAnimator.startTime

        // Elapsed is measured after the delay and must exceed 1000 ms; e.g. startTime 900 ms ago
        // gives 900, so nothing happens.
        if (autoExpand && active && !PanelVisibilityController.anyPanelHidden() && elapsed > 1000L) {
            NotchController.animState = 0
            // Only applyState is moved to Dispatchers.Main; animState is set before, on the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                NotchController.applyState(NotchWidthMode.EXTRA_WIDTH)
            }
        }
    }
