package com.zentenix.notchscreenview.activity

import app.notch2.QuickToggleHelper
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

/**
 * Switches the quick panel's brightness bar, whose use needs the write-settings permission: the
 * stored flag is applied in a different way depending on whether it is granted.
 */
class ApplyVisibilityCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run() {
        val visible = AppSettings.isBrightnessOnQuickControl(activity)
        // The result arrives through a callback, so applyVisibility may run later than run()
        // returns.
        QuickToggleHelper.checkWriteSettingsPermission(activity) { granted ->
            applyVisibility(activity, visible, granted)
        }
    }

    companion object {
        fun applyVisibility(activity: QuickSettingsActivity, visible: Boolean, granted: Boolean) {
            if (granted) {
                // The flag is stored flipped.
                NotchPreferences.setBrightnessOnQuickControl(activity, !visible)
                // Only the view animation is posted to the UI thread. The state change happens on
                // the caller's thread.
                activity.runOnUiThread { toggleBlurOnUi(activity, visible) }
            } else {
                // Without permission, the flag is stored as it was and nothing is animated.
                NotchPreferences.setBrightnessOnQuickControl(activity, visible)
            }
        }

        fun toggleBlurOnUi(activity: QuickSettingsActivity, visible: Boolean) {
            QuickSettingsActivity.animateView(activity, !visible, QuickSettingsActivity.getActivityBinding(activity)?.imgBrightness)
            activity.updateLayoutState(
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPreviewLayout?.visibilityPanel,
                QuickSettingsActivity.getActivityBinding(activity)?.quickControlPreviewLayout?.previewContainer,
                !visible
            )
        }
    }
}
