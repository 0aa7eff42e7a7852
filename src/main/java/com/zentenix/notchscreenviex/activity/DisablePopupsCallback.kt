/*
 * On success, reloads the channels and then refreshes the list, but only if the activity is still
 * alive. On denial, calls the activity's onCancelled.
 */
package com.zentenix.notchscreenviex.activity

import app.recorder.ContactCallback

class DisablePopupsCallback(private val activity: DisablePopupsActivity) : ContactCallback {
    override fun onSuccess() {
        if (!activity.isActivityAlive()) return
        activity.reloadChannels()
        activity.refreshAdapter()
    }

    override fun onDenied() {
        super.onDenied()
        activity.onCancelled()
    }
}
