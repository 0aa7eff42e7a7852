package com.zentenix.notchscreenview.service

/**
 * Refreshes the list, then the empty state, so the empty check sees the current calls.
 */
internal fun CallHistoryScreen.updateHistory() {
    currentCalls?.let { calls -> historyAdapter?.update(calls) }
    updateEmptyState()
}
