package com.zentenix.notchscreenview.activity

import core.IslandPrefs

class LoadThemeCoroutine(private val activity: QuickSettingsActivity) {
    /**
     * The value is whether the notch is hidden, read from IslandPrefs.
     */
    suspend fun run(): Boolean = IslandPrefs.isNotchHidden(activity)
}
