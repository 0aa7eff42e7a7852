package com.zentenix.notchscreenview.service

import android.view.View
import com.zentenix.notchscreenview.modelcall.Call
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryCollector(private val screen: CallEndSummaryScreen) :
    FlowCollector<List<Call>> {
    /**
     * Each emission replaces the adapter's list and reveals the content, so the loading view hides
     * on the first emission, even an empty one.
     */
    override suspend fun emit(value: List<Call>) {
        screen.adapter?.submitCalls(value)
        screen.loadingView.visibility = View.GONE
        screen.contentView.visibility = View.VISIBLE
    }
}
