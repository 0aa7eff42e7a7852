/*
 * Checks and requests runtime permissions, reporting the outcome through a ContactCallback. It
 * keeps a per-permission counter in shared preferences to tell a permanent denial apart from a
 * first request. request checks for a granted partial media permission, then a full grant, then a
 * permanent denial, and only then launches the system dialog. isPermanentlyDenied raises the
 * counter whenever the system would show a rationale. A later check that finds no rationale but a
 * nonzero counter is read as a permanent denial.
 */
package app.recorder

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.utils.NotchPreferences

class PermissionHelper {

    companion object Factory{

        /**
         * Every caller in this class tolerates null prefs: reads fall back to 0 and writes are
         * skipped.
         */
        fun getPrefs(context: Context): SharedPreferences? {
            return NotchPreferences(context).openMultiProcessPrefs("PERMISSION")
        }

        /**
         * These delegate to the instance methods for callers in the same module.
         */
        internal fun areAllGrantedOf(
            helper: PermissionHelper,
            activity: Activity,
            permissions: Array<String>
        ): Boolean {
            return helper.areAllGranted(activity, permissions)
        }


        internal fun isPermanentlyDeniedOf(
            helper: PermissionHelper,
            activity: Activity,
            permissions: Array<String>
        ): Boolean {
            return helper.isPermanentlyDenied(activity, permissions)
        }

    }


    fun request(
        activity: Activity,
        allowRequest: Boolean,
        permissions: Array<String>,
        registry: ActivityResultRegistry,
        callBack: ContactCallback
    ) {
        // The launcher is registered under the fixed key "102" before any of the early returns
        // below; its result goes to PermissionRequestCallback.
        val launcher = registry.register("102", ActivityResultContracts.RequestMultiplePermissions(),PermissionRequestCallback(activity,permissions,callBack,this@PermissionHelper))
        // A granted partial media selection counts as success even when the other requested
        // permissions are not granted.
        if (permissions.contains(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            if (ContextCompat.checkSelfPermission(activity,android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                callBack.onSuccess()
                return
            }
        }

        if (areAllGranted(activity, permissions)) {

            // Resetting the counters to 0 means a later revocation is judged as a first request
            // again.
            val prefs = getPrefs(activity)
            permissions.forEach {
                prefs?.edit()?.putInt(it, 0)?.apply()
            }

            callBack.onSuccess()
            return
        } else if (allowRequest) {
            if (isPermanentlyDenied(activity, permissions)) {
                callBack.onPermanentlyDenied()
            } else {
                try {
                    launcher.launch(permissions)
                    // This only reports that the dialog was launched; the grant result arrives
                    // later through the launcher's callback.
                    callBack.onRequested()
                } catch (e: Exception) {
                    // A launch failure is reported to the caller as a permanent denial.
                    callBack.onPermanentlyDenied()
                    e.printStackTrace()
                }
            }
        }
    }


    fun areAllGranted(activity: Activity, permissions: Array<String>): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(activity,it) == PackageManager.PERMISSION_GRANTED
        }
    }

    // Rationale shows are counted per permission (up to 2); the result follows
    // the last permission that changed the state.
    fun isPermanentlyDenied(activity: Activity, permissions: Array<String>): Boolean {
        val prefs = getPrefs(activity)

        var state = 0
        permissions.forEach {
            // A rationale means the user denied once but can still be asked; the counter records
            // this, capped at 2.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,it)){
                var count = prefs?.getInt(it,0) ?:0
                if (count < 2) prefs?.edit()?.putInt(it,++count)?.apply()
                state = 1
            }else if (( prefs?.getInt(it,0) ?:0) >= 1){
                // No rationale after at least one recorded rationale is taken as a permanent
                // denial. A never-asked permission has count 0 and leaves state unchanged.
                state = 2
            }
        }
        // For example, if A shows no rationale with count 1 and B then shows a rationale, state
        // goes 2 then 1, so the result is false.
        return state == 2
    }



}
