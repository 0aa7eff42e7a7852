/*
 * A callback that checks the activity is alive on success and then calls reloadChannels before
 * refreshAdapter. On denial it runs the inherited onDenied and then the activity's onCancelled.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.ContactCallback
import com.zentenix.notchscreenviex.activity.DisablePopupsActivity
import com.zentenix.notchscreenviex.activity.refreshAdapter

class binding(private val activity: DisablePopupsActivity) : ContactCallback {
    override fun onSuccess() {
        if (activity.isActivityAlive()) {
            activity.reloadChannels()
            activity.refreshAdapter()
        }
    }

    override fun onDenied() {
        super.onDenied()
        activity.onCancelled()
    }
}
