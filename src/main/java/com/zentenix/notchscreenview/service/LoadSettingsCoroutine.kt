package com.zentenix.notchscreenview.service

import app.notch2.BatteryNotchController

suspend fun loadSettingsCoroutine(service: MyAccesibilityService) {
    val context = service.applicationContext
    // force = true recomputes notch metrics even when a cached value exists.
    BatteryNotchController.refreshNotch(context, force = true)
}
