/*
 * Flips the flashy border setting, reading it through NotchPreferences and writing it through
 * AppSettings. It shows the matching switch image on tenthIcon, shows or hides switchLayout_on,
 * and tints flashyBorderColorImage with the saved flashy color (default "#FFFFFF00"). Turning the
 * setting on also calls IslandPrefs.refreshIslandState when the service overlay exists. Unlike the
 * two border switches, every setting and color access here runs on the caller's thread. Notch
 * state is re-applied at the end only while the service is connected and the overlay is present.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import app.notch2.NotchStateStore
import app.notch2.IslandPrefs
import app.recorder.AppPreferences
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService

// Toggles the flashy border and re-applies the notch state
suspend fun DisplayActivity.toggleFlashyBorder() {
    val isFlashyBorderEnabled = NotchPreferences.isFlashyBorderEnabled(this)

    if (!isFlashyBorderEnabled) {
        tenthIcon.setImageResource(R.drawable.switch_on_new)
        AppSettings.setFlashyBorderEnabled(this, true)
        switchLayout_on.visibility = View.VISIBLE

        // Show premium prompt if the overlay view exists
        val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
        // This check needs only the overlay, not a connected service; the final block requires
        // both.
        if (serviceState.overlayView != null) {
            try {
                IslandPrefs.refreshIslandState()
            } catch (e: Exception) {
                // Ignored
            }
        }
    } else {
        tenthIcon.setImageResource(R.drawable.switch_off_new)
        AppSettings.setFlashyBorderEnabled(this, false)
        switchLayout_on.visibility = View.INVISIBLE
    }


        val colorString = AppPreferences.getString(this, "flashyBorderColorKey", "#FFFFFF00")
        flashyBorderColorImage.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN)


    try {
        val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
        if (serviceState.isConnected() && serviceState.overlayView != null) {
            NotchStateStore.applyNotchState(applicationContext)
        }
    } catch (e: Exception) {
    }
}
