package com.zentenix.notchscreenview.service

import notch.NotchMetrics

suspend fun loadSettingsCoroutine(service: MyAccesibilityService) {
    val context = service.applicationContext
    // force = true recomputes notch metrics even when a cached value exists.
    NotchMetrics.refreshNotch(context, force = true)
}
