package com.zentenix.notchscreenview.service

import android.os.SystemClock
import kotlinx.coroutines.delay

/**
 * Suspends for delayMillis before stamping the update time, clearing the refresh flag and flushing
 * queued text.
 */
internal suspend fun delayedOverlayUpdateCoroutine(delayMillis: Long, service: MyAccesibilityService) {
    delay(delayMillis)
    MyAccesibilityService.setLastOverlayUpdate(service, SystemClock.elapsedRealtime())
    MyAccesibilityService.setRefreshing(service, false)
    // The queued text is taken, then cleared, before showing it, so a text queued while this runs
    // is not shown twice.
    val pending = MyAccesibilityService.takePendingText(service)
    MyAccesibilityService.setPendingText(service, null)
    if (pending != null) {
        MyAccesibilityService.showPendingText(service, pending)
    }
}
