/*
 * Reads the saved NotchColor string through AppPreferences, defaulting to "#000000" when nothing
 * is stored.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class LoadNotchColorCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run(): String = AppPreferences.getString(activity, "NotchColor", "#000000")
}
