/*
 * Calls the activity's static refreshSettings for the held activity when run, and does no other
 * work.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class RefreshSettingsCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run() {
        QuickSettingsActivity.refreshSettings(activity)
    }
}
