/*
 * Suspending wrapper that passes a call to the history screen's storage removal.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.CallHistoryScreen

internal suspend fun CallHistoryScreen.removeCallFromStorage(call: Call) {
    removeFromStorage(call)
}
