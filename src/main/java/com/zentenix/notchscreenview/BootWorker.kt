/*
 * Runs the work that follows boot, off the receiver, through a one-time WorkManager job.
 * BootReceiver calls enqueueBootWork, WorkManager later runs doWork, and doWork starts
 * ChargingService and then schedules the notification work.
 */
package com.zentenix.notchscreenview

import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zentenix.notchscreenview.service.ChargingService
import com.zentenix.notchscreenview.serviceutils.DynamicNotificationUtil

class BootWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        try {
            // Each step has its own try, so a failed service start does not stop the notification
            // scheduling below.
            applicationContext.startService(android.content.Intent(applicationContext, ChargingService::class.java))
        } catch (ignored: Exception) {
        }
        try {
            DynamicNotificationUtil.scheduleNotificationWork(applicationContext)
        } catch (ignored: Exception) {
        }
        // Success is returned even when both steps failed, so WorkManager never retries this job.
        return Result.success()
    }

    companion object {
        fun enqueueBootWork(context: Context) {
            try {
                // The request has no constraints, so it can run as soon as WorkManager picks it
                // up.
                val workRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(BootWorker::class.java).build()
                WorkManager.getInstance(context).enqueue(workRequest)
            } catch (ignored: Exception) {
            }
        }
    }
}
