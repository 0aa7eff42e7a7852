package com.zentenix.notchscreenview.activity

import app.recorder.ContactRepository
import common.PermissionResultListener

/**
 * Behaves the same as PermissionCallback, with the methods in a different order.
 */
class PermissionCallbackAlt(private val activity: QuickSettingsActivity) : PermissionResultListener {
    override fun onRequested() {}

    override fun onDenied() {
        QuickSettingsActivity.showPermissionDenied(activity)
    }

    override fun onDismissed() {}

    override fun onSuccess() {
        // The permission is checked again before the grant is handled.
        if (ContactRepository.hasContactPermission(activity)) {
            QuickSettingsActivity.onPermissionGranted(activity)
        }
    }
}
