/*
 * A WorkManager job that runs the accessibility service's hourly check only while its shared state
 * reports running.
 */
package com.zentenix.notchscreenviex.receiver

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zentenix.notchscreenviex.service.MyAccesibilityService

class HourlyCheckWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        try {
            val state = MyAccesibilityService.serviceState
            if (state.isRunning()) {
                state.performHourlyCheck()
            }
        } catch (e: Exception) {
        }
        // Success is returned even when the check threw, so WorkManager does not retry.
        return Result.success()
    }
}
