package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.utils.NotchPreferences

class SecondaryNotchCheck(private val activity: OtherNotchSettingsActivity) {
    /**
     * Reads the secondary notch visibility preference using the activity as context.
     */
    suspend fun run(): Boolean = NotchPreferences.isSecondaryNotchVisible(activity)
}
