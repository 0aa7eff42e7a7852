/*
 * Reads the current on/off state of each quick setting and shows it in the quick settings adapter.
 * One main-thread update is posted per setting, in list order, and an empty list does nothing.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.QuickToggleHelper
import com.zentenix.notchscreenviex.Models.QuickSetting
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class SettingsToggleCoroutine(
    private val settings: List<QuickSetting>,
    private val activity: QuickSettingsActivity
) {
    suspend fun run() {
        for (quickSetting in settings) {
            val state = QuickToggleHelper.getToggleState(activity, quickSetting.type)
            // The state is read before posting, so each update uses the value read for its own
            // setting.
            activity.runOnUiThread { toggleOnUiThread(activity, state, quickSetting) }
        }
    }

    companion object {
        fun toggleOnUiThread(activity: QuickSettingsActivity, state: Boolean, setting: QuickSetting) {
            applyToggleState(activity, state, setting)
        }

        fun applyToggleState(activity: QuickSettingsActivity, state: Boolean, setting: QuickSetting) {
            activity.quickSettingsAdapter?.setSettingEnabled(state, setting.type)
        }
    }
}
