/*
 * Turns a battery broadcast's level and scale into a percentage and stores it in NotchStateStore.
 * If the small charging popup preference is on and the value differs from the last one seen, it
 * posts a main-thread refresh that advances the notch's progress, but only while the notch is
 * animating.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.notch2.NotchStateStore
import app.notch2.BatteryNotchController
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun batteryLevelCoroutine(intent: Intent, context: Context) {
    val rawLevel = intent.getIntExtra("level", -1)
    val scale = intent.getIntExtra("scale", -1)
    // Integer percent: a level of 45 on a scale of 50 gives 90, and a missing or zero scale gives
    // 0 instead of dividing by zero.
    val percent = if (scale > 0) {
        rawLevel * 100 / scale
    } else {
        0
    }
    NotchStateStore.setBatteryPercent(percent)

    if (!NotchPreferences.isSmallChargingConnectPopup(context)) return

    // Only refresh on the main thread when the level actually changed.
    if (BatteryNotchController.lastLevel != percent) {
        BatteryNotchController.lastLevel = percent
        Handler(Looper.getMainLooper()).post {
            dispatchBatteryUpdate()
        }
    }
}

fun dispatchBatteryUpdate() {
    refreshBatteryLevel()
}

private fun refreshBatteryLevel() {
    if (BatteryNotchController.animating) {
        BatteryNotchController.updateProgress()
    }
}
