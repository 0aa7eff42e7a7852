package com.zentenix.notchscreenview.service

import android.view.View

class CallsFlowCollector(
    private val activity: UserCallHistoryActivity,
) : kotlinx.coroutines.flow.FlowCollector<List<com.zentenix.notchscreenview.modelcall.Call>> {
    /**
     * Runs once per list emitted by the calls flow.
     */
    override suspend fun emit(value: List<com.zentenix.notchscreenview.modelcall.Call>) {
        updateCallList(value)
    }

    private suspend fun updateCallList(newList: List<com.zentenix.notchscreenview.modelcall.Call>) {
        // Stores a copy, so later edits to the held list never change the emitted one.
        UserCallHistoryActivity.setCalls(activity, ArrayList(newList))
        // The placeholder swap waits for the submit callback, so the list only appears once its
        // rows are in.
        UserCallHistoryActivity.getCallAdapter(activity)?.submitCalls(UserCallHistoryActivity.getCalls(activity)) {
            showCallsUi(activity)
        }
    }

    // Hides the loading placeholder once the list has been shown
    private fun showCallsUi(activity: UserCallHistoryActivity) {
        UserCallHistoryActivity.getShimmerLayout(activity)?.o()
        UserCallHistoryActivity.getShimmerLayout(activity)?.visibility = View.GONE
        UserCallHistoryActivity.getCallHistoryList(activity)?.visibility = View.VISIBLE
    }
}
