/*
 * Receives each emitted call list, keeps a mutable ArrayList copy on the history screen, and hands
 * the list to its adapter.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.CallHistoryScreen
import kotlinx.coroutines.flow.FlowCollector

internal class HistoryCollector(private val screen: CallHistoryScreen) : FlowCollector<List<Call>> {
    override suspend fun emit(value: List<Call>) {
        screen.currentCalls = ArrayList(value)
        screen.historyAdapter?.submitCalls(value)
    }
}
