/*
 * Runs after a channel switch is allowed. It sets the channel's importance to the opposite of
 * disabled, logs an analytics event and then redraws the adapter. A denial cancels through the
 * activity.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import app.notch2.NotificationChannelManager
import app.recorder.ContactCallback

class SwitchCallback(
    private val activity: DisablePopupsActivity,
    private val channelId: String,
    private val disabled: Boolean,
    private val adapter: DisablePopupsActivity.AppListAdapter
) : ContactCallback {
    override fun onSuccess() {
        if (!activity.isActivityAlive()) return
        try {
            // A failure here is ignored, so the event is still logged and the list is still
            // redrawn.
            NotificationChannelManager.setChannelsImportance(
                activity.applicationContext,
                channelId,
                !disabled
            )
        } catch (e: Exception) {}
        MyAppIsland.logAnalyticsEvent(
            adapter.context,
            "HideSysNotif_Switch",
            if (disabled) "Off_$channelId" else "On_$channelId"
        )
        adapter.notifyDataSetChanged()
    }

    override fun onDenied() {
        super.onDenied()
        activity.onCancelled()
    }
}
