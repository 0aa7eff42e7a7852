/*
 * Turns the result of a multiple-permission request into exactly one ContactCallback outcome:
 * success, permanently denied or denied. A full grant also stores 0 for each requested permission,
 * and anything less is rechecked against the system.
 */
package app.recorder

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat

class PermissionRequestCallback(
    private val activity :Activity,
    private val permissions: Array<String>,
    private val callback: ContactCallback,
    private val helper: PermissionHelper
) : ActivityResultCallback<Map<String, Boolean>>  {


    override fun onActivityResult(result: Map<String, Boolean>) {
        handleResult(result)
    }

    private fun handleResult(permission: Map<String, Boolean>) {
        // An empty result map counts as not granted and falls through to the rechecks.
        val allGranted =
            permission.isNotEmpty() && permission.entries.all {
                it.value
             }

        if (allGranted) {

            val prefs = PermissionHelper.getPrefs(activity)

            // Iterates the requested permissions, not the keys of the result.
            permissions.forEach {
                prefs?.edit()?.putInt(it, 0)?.apply()
            }

            callback.onSuccess()
        } else {
            // Selected-media access alone is accepted as success, even when other requested
            // permissions were refused.
            if (permissions.contains(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                val status =  ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                if (status == PackageManager.PERMISSION_GRANTED) {
                  callback.onSuccess()
                    return
                }
            }

            // The permanent-denial check runs only when not all are granted, and anything else is
            // reported as a plain denial.
            if (PermissionHelper.areAllGrantedOf(helper, activity, permissions)){
                callback.onSuccess()
            } else if (PermissionHelper.isPermanentlyDeniedOf(helper, activity, permissions)){
            callback.onPermanentlyDenied()
        }
            else {
            callback.onDenied()
        }
        }
    }
}
