package com.zentenix.notchscreenview.service

/**
 * Suspending wrapper that exposes the screen's history loading to other files.
 */
internal suspend fun CallHistoryScreen.loadHistoryFor() {
    loadHistory()
}
