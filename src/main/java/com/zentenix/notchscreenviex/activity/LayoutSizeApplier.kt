/*
 * Resizes the overlay view from the controller's width supplier, but only while the controller's
 * last state is -1.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import app.notch2.NotchController

suspend fun applyLayoutSize() {
    if (NotchController.lastState == -1) {
        // Returns quietly when no overlay view exists.
        val view = MyAccesibilityService.overlayView ?: return
        val params =
            view.layoutParams.apply {
                width = NotchController.widthSupplier.invoke().toInt()
                height = NotchController.widthSupplier.invoke().toInt()
            }
        view.layoutParams = params
    }
}
