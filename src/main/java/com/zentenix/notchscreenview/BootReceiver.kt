/*
 * Handles the device finishing boot by handing the follow-up setup to a WorkManager job, ignoring
 * other actions and swallowing any failure.
 */
package com.zentenix.notchscreenview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
                BootWorker.enqueueBootWork(context)
            }
        } catch (ignored: Exception) {
        }
    }
}
