/*
 * Forces BatteryNotchController to refresh the notch, passing the service's application context
 * rather than the service itself.
 */
package com.zentenix.notchscreenview.service

import app.notch2.BatteryNotchController
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun loadSettingsCoroutine(service: MyAccesibilityService) {
    val context = service.applicationContext
    BatteryNotchController.refreshNotch(context, force = true)
}
