/*
 * Marks the battery controller unplugged, then resets its charging state, in that order.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.BatteryNotchController

internal class DisableFeatureCoroutine {
    suspend fun run() {
        BatteryNotchController.plugged = false
        BatteryNotchController.resetCharging()
    }
}
