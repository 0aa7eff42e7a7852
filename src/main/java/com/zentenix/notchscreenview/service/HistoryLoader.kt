/*
 * Suspending wrapper that runs the history screen's loadHistory.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.CallHistoryScreen

internal suspend fun CallHistoryScreen.loadHistoryFor() {
    loadHistory()
}
