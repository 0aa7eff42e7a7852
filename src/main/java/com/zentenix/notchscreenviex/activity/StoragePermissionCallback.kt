/*
 * Passes permission outcomes to QuickSettingsActivity: denial reports onPermissionDenied, and
 * success reloads apps once ContactRepository.hasAllPermissions confirms all of them.
 */
package com.zentenix.notchscreenviex.activity

import app.recorder.ContactCallback
import app.recorder.ContactRepository

private class StoragePermissionCallback(
    private val activity: QuickSettingsActivity
) : ContactCallback {
    override fun onRequested() {
    }

    override fun onDenied() {
        activity.onPermissionDenied()
    }

    override fun onPermanentlyDenied() {
    }

    override fun onSuccess() {
        if (ContactRepository.hasAllPermissions(activity)) activity.reloadAllApps()
    }
}
