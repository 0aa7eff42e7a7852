/*
 * Relays permission results to QuickSettingsActivity: denial calls onPermissionDenied, and success
 * reloads all apps only if ContactRepository.hasAllPermissions returns true.
 */
package com.zentenix.notchscreenviex.activity

import app.recorder.ContactCallback
import app.recorder.ContactRepository

private class AccessPermissionCallback(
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
