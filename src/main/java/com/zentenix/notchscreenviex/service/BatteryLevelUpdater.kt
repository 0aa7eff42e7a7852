/*
 * Turns a battery broadcast intent into a whole percentage, stores it, passes the intent to the
 * indicator updater and, when the small charging popup preference is on and the level has changed,
 * posts a progress refresh to the main thread. The refresh only touches the controller while it
 * reports an animation in progress.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import com.zentenix.notchscreenviex.utils.NotchPreferences
import app.notch2.IslandPrefs
import app.notch2.NotchStateStore
import app.notch2.BatteryNotchController
import app.notch2.BatteryIndicatorUpdater

internal class BatteryLevelUpdater(
    private val intent: Intent,
    private val context: Context
) {
    suspend fun run() {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Integer division truncates, so level 57 of scale 200 gives 5700 / 200 = 28; a missing or
        // zero scale yields 0 instead of dividing by zero.
        val batteryPct = if (scale > 0) (level * 100 / scale) else 0

        NotchStateStore.setBatteryPercent(batteryPct)
        BatteryIndicatorUpdater.onBatteryChanged(intent, context)

        val enabled = NotchPreferences.isSmallChargingConnectPopup(context)
        if (!enabled) return

        if (BatteryNotchController.lastLevel != batteryPct) {
            BatteryNotchController.lastLevel = batteryPct
            Handler(Looper.getMainLooper()).post {
                Companion.postRefresh()
            }
        }
    }

    companion object {
        fun postRefresh() {
            refreshIfNeeded()
        }

        private fun refreshIfNeeded() {
            if (BatteryNotchController.animating) {
                BatteryNotchController.updateProgress()
            }
        }
    }
}
