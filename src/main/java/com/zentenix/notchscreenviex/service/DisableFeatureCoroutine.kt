package com.zentenix.notchscreenviex.service

import notch.NotchMetrics

internal class DisableFeatureCoroutine {
    /**
     * Clears the plugged flag before resetting charging state.
     */
    suspend fun run() {
        NotchMetrics.plugged = false
        NotchMetrics.resetCharging()
    }
}
