package com.zentenix.notchscreenview.receiver

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zentenix.notchscreenviex.service.MyAccesibilityService

/**
 * WorkManager worker that triggers the service's hourly check; does nothing while the service is
 * not running.
 */
class HourlyCheckWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        try {
            // Only run the hourly check while the service reports itself as running
            if (MyAccesibilityService.isRunning()) {
                MyAccesibilityService.runHourlyCheck()
            }
        } catch (e: Exception) {
            // Ignore failures
        }

        // Returns success even when the check throws or is skipped, so WorkManager never schedules
        // a retry for this run.
        return Result.success()
    }
}
