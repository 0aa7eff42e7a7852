/*
 * Keeps remote-config preloading to at most one per four minutes for every activity that shares
 * this companion, and on resume closes an open in-app update dialog when the update is no longer
 * needed. onCreate reads and writes the shared lastPreloadTime. onResume asks InAppUpdater's
 * update manager for fresh update info and passes the result to handleResult, which forwards it to
 * processResult.
 */
package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenview.utils.RemoteUtils
import app.update.InAppUpdater
import com.google.android.play.core.appupdate.AppUpdateInfo

open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Starts at 0, so the first onCreate in the process always passes the four-minute check.
         */
        private var lastPreloadTime: Long = 0
        fun setStartTime(time: Long) {
            lastPreloadTime = time
        }

        fun handleResult(activity: BaseActivity, taskResult: AppUpdateInfo) {
            processResult(activity, taskResult)
        }

        private fun processResult(activity: BaseActivity, taskResult: AppUpdateInfo) {
            try {
                // The success listener can fire after the screen has closed, so a destroyed or
                // finishing activity is left alone.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    // When the available version code equals 47, the dialog is dismissed and the
                    // remote-version check is skipped.
                    if (47 == taskResult.availableVersionCode()) {
                        InAppUpdater.dismissDialog()
                        return
                    }
                    val remoteVersionCode =
                        MyAppIsland.getAppInstance()?.appDetails?.latestversion?.toIntOrNull()
                    // Dismisses when the remote latestversion string parses to 47 or the install
                    // status is 11. A missing or unparsable value gives null, so only the status
                    // test is left.
                    if (remoteVersionCode != null && remoteVersionCode == 47 || taskResult.installStatus() == 11) {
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
        // 4 * 60 * 1000 = 240000 ms. A create 100000 ms after the last preload skips it; one
        // 240000 ms after reloads and resets the timestamp.
        if (currentTime - lastPreloadTime >= 4 * 60 * 1000) {
            setStartTime(currentTime)
            RemoteUtils.preloadRemoteConfig(this)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (NetworkUtils.isNetworkConnected(this)) {
                val updateDialog = InAppUpdater.updateDialog
                // Update info is requested only while a network is present and the dialog is
                // showing, so resumes without a dialog make no request.
                if (updateDialog != null && updateDialog.isShowing) {
                    val updateManager = InAppUpdater.updateManager
                    if (updateManager != null) {
                        val task = updateManager.appUpdateInfo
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
