/*
 * Reacts to a contact permission request. onSuccess reloads all apps only once ContactRepository
 * reports every permission held, onDenied forwards to the activity, and the other two events are
 * ignored.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.ContactRepository
import app.recorder.ContactCallback
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class PermissionCallbackAlt(private val activity: QuickSettingsActivity) : ContactCallback {
    override fun onRequested() {}

    override fun onDenied() {
        activity.onPermissionDenied()
    }

    override fun onPermanentlyDenied() {}

    override fun onSuccess() {
        if (ContactRepository.hasAllPermissions(activity)) {
            activity.reloadAllApps()
        }
    }
}
