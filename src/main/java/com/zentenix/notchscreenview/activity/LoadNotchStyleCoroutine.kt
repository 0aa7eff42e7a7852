/*
 * Reads the saved keyNotchStyle integer through AppPreferences, returning 1 when no style has been
 * stored.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class LoadNotchStyleCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run(): Int = AppPreferences.getInt(activity, "keyNotchStyle", 1)
}
