/*
 * Handles taps in the app list in one of two ways. A quick-app-editor item opens
 * QuickSettingsActivity with the current layout name as a highlight extra. Any other item launches
 * its package's launch intent. Both paths then start the notch timer and hide the panels.
 */
package app.notch2

import android.content.Context
import android.content.Intent
import app.adapters.AppAdapter
import androidx.core.app.TaskStackBuilder
import com.zentenix.notchscreenviex.Models.AppItem
import com.zentenix.notchscreenviex.activity.BaseActivity
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity
import com.zentenix.notchscreenviex.helpers.AppOpenManager

class AppItemClickCallback(private val context: Context) : AppAdapter.OnAppClickListener {

    /**
     * A null item skips the editor branch and falls through to the launch path, where it launches
     * nothing.
     */
    override fun onAppClick(appItem: AppItem?) {
        if (appItem != null && appItem.isQuickAppEditor) {
            VibrationHelper.vibrate(context)
            try {
                // These two flags are set before the activity starts, so they are already in place
                // when it opens.
                AppOpenManager.setShowing(true)
                BaseActivity.setStartTime(0L)
                val intent = Intent(
                    context,
                    QuickSettingsActivity::class.java
                ).apply { putExtra("highlight_layout_name", QuickSettingsActivity.currentLayoutName()) }
                val navigator = TaskStackBuilder.create(context)
                navigator.addNextIntent(intent)
                navigator.startActivities()
            } catch (_: Exception) {
            }
            // These calls sit outside the try above, so exceptions from them reach the caller. On
            // the launch path below, the same calls are wrapped.
            CallSessionManager.startNotchTimer()
            PanelVisibilityController.hidePanels()
            return
        }
        try {
            // The intent is null when the item or package is null, or when the package manager
            // finds no launchable activity. In that case nothing is started.
            val launchIntent = appItem?.packageName?.let {
                context.packageManager?.getLaunchIntentForPackage(it)
            }
            launchIntent?.let { context.startActivity(it) }
        } catch (_: Exception) {
        }
        // This runs even if the launch failed or did nothing.
        try {
            CallSessionManager.startNotchTimer()
            PanelVisibilityController.hidePanels()
        } catch (_: Exception) {
        }
    }
}
