/*
 * Throttles remote-config preloading for every activity built on this class and, on resume, asks
 * for update info to decide whether to close the in-app update dialog. The preload timestamp lives
 * in the companion object, so all instances share one window. onResume queries only while the
 * dialog is showing, and the success listener passes the result through handleTaskResult to
 * dismissDialogIfNecessary. That method checks that the activity is still alive before comparing
 * versions.
 */
package com.zentenix.notchscreenview.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.helpers.DeviceHelper
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.google.android.play.core.appupdate.AppUpdateInfo
import app.update.InAppUpdater

open class BaseActivity : AppCompatActivity() {

    companion object {
        private var lastPreloadTime = 0L
        /**
         * Setting this to now postpones the next onCreate preload by the full window.
         */
        fun updatePreloadTime(m: Long) { lastPreloadTime = m }

        fun handleTaskResult(activity: BaseActivity, result: AppUpdateInfo) {
            dismissDialogIfNecessary(activity, result)
        }

        fun dismissDialogIfNecessary(activity: BaseActivity, result: AppUpdateInfo) {
            try {
                if (!activity.isDestroyed && !activity.isFinishing) {

                    if (47 == result.availableVersionCode()) {
                        InAppUpdater.dismissDialog()
                        return
                    }

                    else {
                        val featured = MyAppIsland.currentIsland()
                        val latest = featured?.appDetails?.latestversion
                        // A missing island, missing details or non-numeric version string gives
                        // null, which leaves the install status as the only trigger for dismissal.
                        val latestVersion: Int? = if (latest != null) latest.toIntOrNull() else null;
                        if (latestVersion == 47 || result.installStatus() == 11)
                            InAppUpdater.dismissDialog()
                    }
                }
            } catch (e: Exception) { }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remote config is preloaded at most once every four minutes
        val now = System.currentTimeMillis()
        // Example: a last preload at 1,000,000 ms and now at 1,200,000 ms gives 200,000, which is
        // below 240,000, so nothing is preloaded and the timestamp stays unchanged.
        if (now - lastPreloadTime >= 240000L) {
            lastPreloadTime = now
            RemoteUtils.preloadRemoteConfig(this)
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            if (!DeviceHelper.isSupported(this)) return

            if (InAppUpdater.updateDialog?.isShowing != true) return
            InAppUpdater.updateManager?.appUpdateInfo?.addOnSuccessListener { handleTaskResult(this, it) }
        } catch (e: Exception) { }
    }
}
