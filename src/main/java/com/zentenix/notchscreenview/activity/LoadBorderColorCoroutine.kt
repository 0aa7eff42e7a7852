/*
 * Reads the stored expanded-notch border colour string, falling back to "#FFFF00FF" when no value
 * is saved.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class LoadBorderColorCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run(): String = AppPreferences.getString(activity, "notchExpandedBorderColorKey", "#FFFF00FF")
}
