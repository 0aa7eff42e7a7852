package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

/**
 * Flips the layout flag and animates the indicator and panel to match.
 */
class ToggleLayoutCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run() {
        val current = QuickSettingsActivity.getLayoutState(activity)
        // Stored right away. applyLayout then stores the same new value on the UI thread.
        QuickSettingsActivity.setLayoutFlag(activity, !current)
        activity.runOnUiThread { applyLayout(activity, current) }
    }

    companion object {
        private fun applyLayout(activity: QuickSettingsActivity, currentState: Boolean) {
            // Derived from the state read before the flip, so the UI shows the flipped value.
            val newState = !currentState
            QuickSettingsActivity.setLayoutFlag(activity, newState)
            QuickSettingsActivity.animateView(activity, newState, QuickSettingsActivity.getActivityBinding(activity)?.layoutIndicator)
            activity.updateLayoutState(
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPanel?.layoutPanel,
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPanel?.previewContainer,
                newState
            )
        }
    }
}
