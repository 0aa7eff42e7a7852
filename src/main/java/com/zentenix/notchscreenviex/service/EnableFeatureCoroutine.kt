/*
 * Asks the battery controller to refresh the notch, passing the service's application context and
 * true.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.BatteryNotchController

internal class EnableFeatureCoroutine(
    private val service: MyAccesibilityService
) {
    suspend fun run() {
        BatteryNotchController.refreshNotch(service.applicationContext, true)
    }
}
