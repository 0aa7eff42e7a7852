package com.zentenix.notchscreenview.activity

import app.recorder.ContactCallback

class binding(private val activity: DisablePopupsActivity) : ContactCallback {
    override fun onSuccess() {
        // Skips the reload once the activity is no longer alive.
        if (activity.isAlive()) {
            // Settings load before the adapter update, so the update sees them.
            activity.loadPopupSettings()
            activity.updateAdapter()
        }
    }

    override fun onFailure() {
        super.onFailure()
        activity.showFailure()
    }
}
