/*
 * Receives call lists from a flow, feeds each one to the summary adapter and swaps the loading
 * view for the list.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.CallEndSummaryScreen
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryCollector(private val screen: CallEndSummaryScreen) :
    FlowCollector<List<Call>> {
    override suspend fun emit(value: List<Call>) {
        screen.adapter?.submitCalls(value)
        // Runs on every emission; after the first one, these visibility changes have no further
        // effect.
        screen.loadingLayout.visibility = View.GONE
        screen.recyclerView.visibility = View.VISIBLE
    }
}
