/*
 * run reads the call summary flag and stores its inverse, then posts applyLayout. applyLayout
 * derives the same inverse from the old value, writes it again, and uses it for the indicator
 * image and for the layout panel with the preview container.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.QuickSettingsActivity
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Flips the flag of the quick panel's call-summary button and animates the indicator and panel to
 * match.
 */
class ToggleLayoutCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run() {
        val current = AppSettings.isCallSummaryBtnQuickControl(activity)
        NotchPreferences.setCallSummaryBtnQuickControl(activity, !current)
        // The old value is passed so applyLayout can negate it: a current value of false makes
        // newState true, shown on both the image and the panel.
        activity.runOnUiThread { applyLayout(activity, current) }
    }

    companion object {
        private fun applyLayout(activity: QuickSettingsActivity, currentState: Boolean) {
            val newState = !currentState
            NotchPreferences.setCallSummaryBtnQuickControl(activity, newState)
            QuickSettingsActivity.animateView(activity, newState, QuickSettingsActivity.getActivityBinding(activity)?.imgQuickCallSummaryButton)
            activity.updateLayoutState(
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPreviewLayout?.layoutPanel,
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPreviewLayout?.previewContainer,
                newState
            )
        }
    }
}
