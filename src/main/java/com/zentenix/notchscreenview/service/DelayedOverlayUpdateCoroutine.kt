/*
 * Waits the given delay, stamps the event time, clears the recheck flag, then takes any pending
 * text and passes it to processPackage.
 */
package com.zentenix.notchscreenview.service

import android.os.SystemClock
import kotlinx.coroutines.delay
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal suspend fun delayedOverlayUpdateCoroutine(delayMillis: Long, service: MyAccesibilityService) {
    delay(delayMillis)
    service.recordEventTime(SystemClock.elapsedRealtime())
    service.setRecheckFlag(false)
    val pending = service.readPendingText()
    // The slot is emptied before processing, even when it was already null.
    service.writePendingText(null)
    if (pending != null) {
        service.processPackage(pending)
    }
}
