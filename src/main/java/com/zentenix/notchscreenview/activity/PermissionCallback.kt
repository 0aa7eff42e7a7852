/*
 * Handles the contact permission result. Success reloads the apps only if ContactRepository
 * confirms every permission is granted, a denial goes to the activity, and the requested and
 * permanently denied events do nothing.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.ContactRepository
import app.recorder.ContactCallback
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class PermissionCallback(private val activity: QuickSettingsActivity) : ContactCallback {
    override fun onSuccess() {
        if (ContactRepository.hasAllPermissions(activity)) {
            activity.reloadAllApps()
        }
    }

    override fun onRequested() {}

    override fun onDenied() {
        activity.onPermissionDenied()
    }

    override fun onPermanentlyDenied() {}
}
