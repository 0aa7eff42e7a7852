/*
 * Suspend wrapper returning the isAutoHideAtUnused preference for the activity; WidthUpdater runs
 * it on the IO dispatcher.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.activity.OtherNotchSettingsActivity

class SecondaryNotchCheck(private val activity: OtherNotchSettingsActivity) {
    suspend fun run(): Boolean = NotchPreferences.isAutoHideAtUnused(activity)
}
