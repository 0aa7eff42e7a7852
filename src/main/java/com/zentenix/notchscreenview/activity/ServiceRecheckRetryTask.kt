/*
 * Calls runUpdateCycle and then hideOverlayDelayed only while the accessibility service reports it
 * is running and has an instance, and ignores any exception.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.MediaArtUpdater
import app.notch2.NotchStateStore
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun serviceRecheckRetryTask() {
    try {
        val service = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
        if (!service.isRunning() || service.getInstance() == null) return
        MediaArtUpdater.runUpdateCycle()
        NotchStateStore.hideOverlayDelayed()
    } catch (_: Exception) {
    }
}
