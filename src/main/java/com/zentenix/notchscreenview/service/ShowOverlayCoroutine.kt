/*
 * Makes the holder's overlay fully opaque and visible, records that visibility on the holder, then
 * restarts IslandMonitor.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.IslandMonitor

fun showOverlayCoroutine() {
    MyAccesibilityService.holder.overlayView?.alpha = 1f
    val overlay = MyAccesibilityService.holder.overlayView
    overlay?.visibility = View.VISIBLE
    MyAccesibilityService.holder.setOverlayVisibility(View.VISIBLE)
    IslandMonitor.restart()
}
