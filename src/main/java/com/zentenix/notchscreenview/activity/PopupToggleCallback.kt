/*
 * Handles the result of one package's toggle request. On success, while the activity is alive, it
 * sets that package's channels to !blocked, logs the change and redraws the whole list. On denial
 * it runs the inherited onDenied, then the activity's onCancelled.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import app.notch2.NotificationChannelManager
import app.recorder.ContactCallback
import com.zentenix.notchscreenviex.activity.DisablePopupsActivity

class PopupToggleCallback(
    private val activity: DisablePopupsActivity,
    private val packageName: String,
    private val blocked: Boolean,
    private val adapter: DisablePopupsActivity.AppListAdapter
) : ContactCallback {
    override fun onSuccess() {
        if (activity.isActivityAlive()) {
            try {
                NotificationChannelManager.setChannelsImportance(
                    activity.applicationContext,
                    packageName,
                    !blocked
                )
            } catch (e: Exception) {
            }
            // The event is logged even if setting the importance threw, since that exception is
            // swallowed. For example, blocked gives "Off_" plus the package name.
            MyAppIsland.logEvent2(
                adapter.context,
                "HideSysNotif_Switch",
                if (blocked) "Off_$packageName" else "On_$packageName"
            )
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDenied() {
        super.onDenied()
        activity.onCancelled()
    }
}
