/*
 * Reads each quick setting's current toggle state and pushes it into the activity's adapter on the
 * UI thread.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.QuickToggleHelper
import com.zentenix.notchscreenviex.Models.QuickSetting

private class QuickSettingToggleJob(
    private val settings: List<QuickSetting>,
    private val activity: QuickSettingsActivity
) {
    suspend operator fun invoke() {
        for (qs in settings) {
            val type = qs.type
            val enabled = QuickToggleHelper.getToggleState(activity, type)
            val s = qs

            // The state is read on the calling thread, but the adapter is touched only through
            // runOnUiThread, with one post per setting.
            activity.runOnUiThread {
                applyToggleState(activity, enabled, s)
            }
        }
    }

    private fun applyToggleState(
        activity: QuickSettingsActivity,
        enabled: Boolean,
        setting: QuickSetting
    ) {
        activity.quickSettingsAdapter?.setSettingEnabled(enabled, setting.type)
    }
}
