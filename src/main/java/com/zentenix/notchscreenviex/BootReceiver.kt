/*
 * Queues BootWorker when the boot-completed broadcast arrives, so service startup runs under
 * WorkManager rather than in this receiver.
 */
package com.zentenix.notchscreenviex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action
        // A null intent gives a null action, so it also returns here.
        if (action != "android.intent.action.BOOT_COMPLETED") return
        try {
            BootWorker.enqueueWork(context)
        } catch (ex: Exception) {
        }
    }
}
