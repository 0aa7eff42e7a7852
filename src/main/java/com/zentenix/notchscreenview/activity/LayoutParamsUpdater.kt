/*
 * Resizes the accessibility service's overlay from NotchController's width supplier, but only
 * while lastState is -1 and an overlay view exists.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchController
import com.zentenix.notchscreenviex.service.MyAccesibilityService

class LayoutParamsUpdater {
    suspend fun run() {
        if (NotchController.lastState != -1) return
        val overlayView = MyAccesibilityService.overlayView ?: return
        val layoutParams = overlayView.layoutParams
        layoutParams.width = NotchController.widthSupplier().toInt()
        layoutParams.height = NotchController.widthSupplier().toInt()
        // Reassigning layoutParams makes the view request a new layout, which editing the fields
        // alone does not.
        overlayView.layoutParams = layoutParams
    }
}
