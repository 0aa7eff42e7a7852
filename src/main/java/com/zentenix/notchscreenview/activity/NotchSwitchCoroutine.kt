/*
 * Flips the stored "isNotchBorderEnabled" flag, shows the matching switch image on
 * borderToggleOff, and shows or hides colorLayoutA. It then tints borderColorImage with the saved
 * "notchBorderColorKey" value (default "#FFFF00FF"). Preference access hops to Dispatchers.IO and
 * view work resumes on the caller's context, so this belongs on the main thread.
 * applyNotchBackground runs first, then NotchStateStore.applyNotchState (only with a connected
 * service and an overlay), then applyNotchStyle.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import app.recorder.AppPreferences
import app.notch2.NotchStateStore
import com.zentenix.notchscreenview.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.service.MyAccesibilityService

// Toggles the notch border and re-applies the notch state
suspend fun DisplayActivity.switchNotch() {
    val isNotchBorderEnabled = withContext(Dispatchers.IO) {
        AppPreferences.getBoolean(applicationContext, "isNotchBorderEnabled", false)
    }

    if (isNotchBorderEnabled) {
        borderToggleOff.setImageResource(R.drawable.switch_off_new)
        withContext(Dispatchers.IO) {
            AppPreferences.saveBoolean(applicationContext, "isNotchBorderEnabled", false)
        }
        colorLayoutA.visibility = View.INVISIBLE
    } else {
        borderToggleOff.setImageResource(R.drawable.switch_on_new)
        withContext(Dispatchers.IO) {
            AppPreferences.saveBoolean(applicationContext, "isNotchBorderEnabled", true)
        }
        colorLayoutA.visibility = View.VISIBLE
    }

        val colorString = withContext(Dispatchers.IO) {
            AppPreferences.getString(this@switchNotch, "notchBorderColorKey", "#FFFF00FF")
        }
        // Color.parseColor throws on a stored string it cannot parse, and nothing here catches it,
        // so the calls below would not run.
        borderColorImage.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN)


    applyNotchBackground()
        try {
            val serviceState = com.zentenix.notchscreenviex.service.MyAccesibilityService.serviceState
            if (serviceState.isConnected() && serviceState.overlayView != null) {
                NotchStateStore.applyNotchState(applicationContext)
            }
        } catch (e: Exception) {
        }
    applyNotchStyle()
}
