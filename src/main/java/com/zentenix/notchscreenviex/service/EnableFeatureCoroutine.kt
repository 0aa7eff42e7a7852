package com.zentenix.notchscreenviex.service

import notch.NotchMetrics

internal class EnableFeatureCoroutine(
    private val service: MyAccesibilityService
) {
    suspend fun run() {
        // Passes true to refreshNotch using the application context.
        NotchMetrics.refreshNotch(service.applicationContext, true)
    }
}
