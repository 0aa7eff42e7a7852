package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenview.utils.RemoteUtils
import app.update.InAppUpdater
import updatestate.TaskResult

/**
 * Base for activities that share the remote-config preload and the update-dialog recheck.
 */
open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by every activity in the process; starting at 0 makes the first onCreate always
         * preload.
         */
        private var lastPreloadTime: Long = 0
        fun storeLastPreloadTime(time: Long) {
            lastPreloadTime = time
        }

        fun handleResult(activity: BaseActivity, taskResult: TaskResult) {
            processResult(activity, taskResult)
        }

        /**
         * Does nothing once the activity is finishing or destroyed; any exception is swallowed.
         */
        private fun processResult(activity: BaseActivity, taskResult: TaskResult) {
            try {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    if (47 == taskResult.code) {
                        InAppUpdater.dismissDialog()
                        return
                    }
                    val remoteVersionCode =
                        MyAppIsland.getAppInstance()?.appDetails?.latestVersion?.toIntOrNull()
                    // Parses as (version is 47) or (type is 11), so type 11 dismisses even with no
                    // remote version.
                    if (remoteVersionCode != null && remoteVersionCode == 47 || taskResult.type == 11) {
                        InAppUpdater.dismissDialog()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val currentTime = System.currentTimeMillis()
        // 4 * 60 * 1000 = 240000 ms, so preloads are at least four minutes apart across all
        // activities.
        if (currentTime - lastPreloadTime >= 4 * 60 * 1000) {
            storeLastPreloadTime(currentTime)
            RemoteUtils.preloadRemoteConfig(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecks only while online and the update dialog is showing; the result arrives later
        // through the success listener.
        try {
            if (NetworkUtils.isNetworkConnected(this)) {
                val updateDialog = InAppUpdater.updateDialog
                if (updateDialog != null && updateDialog.isShowing) {
                    val updateManager = InAppUpdater.updateManager
                    if (updateManager != null) {
                        val task = updateManager.getTask()
                        task?.addOnSuccessListener { taskResult ->
                            handleResult(this, taskResult)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

}
