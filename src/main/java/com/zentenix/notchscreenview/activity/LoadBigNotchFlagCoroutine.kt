/*
 * Reads the stored isBigNotchBorderEnabled flag through AppPreferences, giving false when nothing
 * is stored.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class LoadBigNotchFlagCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run(): Boolean = AppPreferences.getBoolean(activity, "isBigNotchBorderEnabled", false)
}
