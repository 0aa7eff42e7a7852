package com.zentenix.notchscreenview.activity

import app.recorder.ContactRepository
import common.PermissionResultListener

/**
 * Reacts to the contact-permission request result.
 */
class PermissionCallback(private val activity: QuickSettingsActivity) : PermissionResultListener {
    override fun onSuccess() {
        // Checks the permission again before calling onPermissionGranted, even on success.
        if (ContactRepository.hasContactPermission(activity)) {
            QuickSettingsActivity.onPermissionGranted(activity)
        }
    }

    /**
     * Requested and dismissed results leave the screen unchanged.
     */
    override fun onRequested() {}

    override fun onDenied() {
        QuickSettingsActivity.showPermissionDenied(activity)
    }

    override fun onDismissed() {}
}
