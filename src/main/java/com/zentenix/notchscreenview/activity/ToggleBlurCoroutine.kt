/*
 * Flips the default quick control flag and animates its indicator to the new value. It then
 * reapplies the island state to the home layout, marks the contact adapter refreshed and hides the
 * blur view.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import android.widget.RelativeLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class ToggleBlurCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run() {
        val previous = NotchPreferences.isDefaultQuickControl(activity)
        NotchPreferences.setDefaultQuickControl(activity, !previous)
        // Passing the old value works because toggleBlurOnUi animates with its negation: a
        // previous value of true animates to false.
        activity.runOnUiThread { toggleBlurOnUi(activity, previous) }

        val layout: RelativeLayout? = NotchLayoutHolder.getHomeLayout()
        IslandPrefs.applyIslandState(activity, false, layout)
        QuickSettingsActivity.getContactAdapter(activity)?.setSettingsRefreshed()
        // Posted after the indicator update, so the blur is hidden only once that update has run.
        activity.runOnUiThread { hideBlur(activity) }
    }

    companion object {
        fun toggleBlurOnUi(activity: QuickSettingsActivity, state: Boolean) {
            QuickSettingsActivity.animateView(activity, !state, QuickSettingsActivity.getActivityBinding(activity)?.imgDefaultPanel)
        }

        private fun hideBlur(activity: QuickSettingsActivity) {
            QuickSettingsActivity.hideBlurView(activity)
        }
    }
}
