package com.zentenix.notchscreenviex.service

import android.os.SystemClock
import kotlinx.coroutines.delay

// Chờ delayTime rồi xử lý text đang chờ (nếu có)
suspend fun MyAccesibilityService.delayedResetCoroutine(delayTime: Long) {
    delay(delayTime)
    // Stamp the time after the wait, so it marks when the reset ran, not when it was scheduled.
    recordEventTime(SystemClock.elapsedRealtime())
    setRecheckFlag(false)
    val pendingText = readPendingText()
    // Clear the slot before processing, so text queued during processPackage is kept for later.
    writePendingText(null)
    if (pendingText != null) {
        processPackage(pendingText)
    }
}
