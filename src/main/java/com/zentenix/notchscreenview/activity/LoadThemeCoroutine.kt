/*
 * Returns the isAutoHideAtUnused flag from NotchPreferences for the activity; no other preference
 * is read.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class LoadThemeCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run(): Boolean = NotchPreferences.isAutoHideAtUnused(activity)
}
