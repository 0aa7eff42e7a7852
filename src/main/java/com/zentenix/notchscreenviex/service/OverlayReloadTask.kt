/*
 * Shows the notch overlay with the service's application context; ConfigChangeHandler runs this on
 * the main thread.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.NotchLayout

/**
 * OverlayReloadTask.kt
 * Reloads the notch overlay.
 */
suspend fun OverlayReloadTask(service: MyAccesibilityService) {
    val notchLayout = NotchLayout
    val context = service.applicationContext
    notchLayout.showOverlay(context)
}
