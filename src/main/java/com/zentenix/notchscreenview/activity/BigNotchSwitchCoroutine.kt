/*
 * Flips the stored "isBigNotchBorderEnabled" flag, shows the matching switch image on eighthIcon,
 * shows or hides colorLayoutB, then tints expandedBorderColorImage with the saved expanded border
 * color (default "#FFFF00FF"). Preference reads and writes run on Dispatchers.IO, and view changes
 * resume on the caller's context, so call this from the main thread. It then calls
 * applyNotchBackground, then NotchStateStore.applyNotchState (guarded), then applyNotchStyle, in
 * that order.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import app.notch2.NotchStateStore
import app.recorder.AppPreferences
import com.zentenix.notchscreenview.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService

// Toggles the expanded notch border and re-applies the notch state
suspend fun DisplayActivity.switchBigNotch() {
    val isBigNotchBorderEnabled = withContext(Dispatchers.IO) {
        AppPreferences.getBoolean(applicationContext, "isBigNotchBorderEnabled", false)
    }

    // An unset flag reads as false, so the first toggle turns the border on and reveals its color
    // row.
    if (isBigNotchBorderEnabled) {
        eighthIcon.setImageResource(R.drawable.switch_off_new)
        withContext(Dispatchers.IO) {
            AppPreferences.saveBoolean(applicationContext, "isBigNotchBorderEnabled", false)
        }
        colorLayoutB.visibility = View.INVISIBLE
    } else {
        eighthIcon.setImageResource(R.drawable.switch_on_new)
        withContext(Dispatchers.IO) {
            AppPreferences.saveBoolean(applicationContext, "isBigNotchBorderEnabled", true)
        }
        colorLayoutB.visibility = View.VISIBLE
    }

        val colorString = withContext(Dispatchers.IO) {
            AppPreferences.getString(this@switchBigNotch, "notchExpandedBorderColorKey", "#FFFF00FF")
        }
        expandedBorderColorImage.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN)


    applyNotchBackground()
        try {
            val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
            // State is re-applied only when the service is connected and has an overlay; any
            // exception there is dropped, and applyNotchStyle still runs.
            if (serviceState.isConnected() && serviceState.overlayView != null) {
                NotchStateStore.applyNotchState(applicationContext)
            }
        } catch (e: Exception) {
        }
    applyNotchStyle()
}
