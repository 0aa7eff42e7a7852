/*
 * Re-submits the cached call list to the adapter and refreshes the empty-state view.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.CallHistoryScreen

internal fun CallHistoryScreen.updateHistory() {
    currentCalls?.let { calls -> historyAdapter?.submitCalls(calls) }
    updateEmptyState()
}
