/*
 * Runs once through WorkManager after BootReceiver calls enqueueWork, then starts ChargingService
 * and asks DynamicNotificationUtil to schedule its work. Each step has its own try block, so a
 * failure starting the service does not stop the scheduling step.
 */
package com.zentenix.notchscreenviex

import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zentenix.notchscreenviex.service.ChargingService
import com.zentenix.notchscreenviex.serviceutils.DynamicNotificationUtil

class BootWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {


    /*this worker starts the app's services after the device boots*/


    override fun doWork(): Result {

        //start functional services
        try {
            applicationContext.startService(Intent(applicationContext, ChargingService::class.java))
        } catch (ignored: java.lang.Exception) {
        }
        try {
            DynamicNotificationUtil.scheduleWork(applicationContext)
        } catch (ignored: java.lang.Exception) {
        }

        // Success is reported even when both steps threw, so WorkManager will not retry this work.
        return Result.success()
    }

    companion object {
        fun enqueueWork(context: Context) {
            try {
                // A plain one-time request with no constraints, so each boot enqueues a new one.
                WorkManager.getInstance(context).enqueue(
                    OneTimeWorkRequest.Builder(BootWorker::class.java)
                        .build()
                )
            } catch (ignored: java.lang.Exception) {
            }
        }
    }
}
