package com.zentenix.notchscreenview.activity

import app.notch2.QuickToggleHelper
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

/**
 * Applies the stored visibility state in a different way depending on whether write-settings
 * permission is granted.
 */
class ApplyVisibilityCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run() {
        val visible = QuickSettingsActivity.getVisibilityState(activity)
        // The result arrives through a callback, so applyVisibility may run later than run()
        // returns.
        QuickToggleHelper.checkWriteSettingsPermission(activity) { granted ->
            applyVisibility(activity, visible, granted)
        }
    }

    companion object {
        fun applyVisibility(activity: QuickSettingsActivity, visible: Boolean, granted: Boolean) {
            if (granted) {
                // The blur state is stored inverted relative to visibility.
                QuickSettingsActivity.setBlurState(activity, !visible)
                // Only the view animation is posted to the UI thread. The state change happens on
                // the caller's thread.
                activity.runOnUiThread { toggleBlurOnUi(activity, visible) }
            } else {
                // Without permission, only the layout state is updated and nothing is animated.
                QuickSettingsActivity.setLayoutState(activity, visible)
            }
        }

        fun toggleBlurOnUi(activity: QuickSettingsActivity, visible: Boolean) {
            QuickSettingsActivity.animateView(activity, !visible, QuickSettingsActivity.getActivityBinding(activity)?.visibilityIndicator)
            activity.updateLayoutState(
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPanel?.visibilityPanel,
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPanel?.previewContainer,
                !visible
            )
        }
    }
}
