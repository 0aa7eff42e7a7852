/*
 * Receives each list a calls flow emits, stores a copy as the activity's calls and hands it to the
 * adapter. Once the adapter's completion callback runs, the shimmer placeholder is hidden and the
 * call list is shown.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import com.zentenix.notchscreenviex.service.UserCallHistoryActivity

class CallsFlowCollector(
    private val activity: UserCallHistoryActivity,
) : kotlinx.coroutines.flow.FlowCollector<List<com.zentenix.notchscreenviex.modelcall.Call>> {
    override suspend fun emit(value: List<com.zentenix.notchscreenviex.modelcall.Call>) {
        updateCallList(value)
    }

    private suspend fun updateCallList(newList: List<com.zentenix.notchscreenviex.modelcall.Call>) {
        // Copying into a new ArrayList keeps later edits to activity.calls off the emitted list.
        activity.calls = ArrayList(newList)
        // With a null adapter nothing is submitted, so the shimmer stays visible.
        activity.callHistoryAdapter?.submitCalls(activity.calls) {
            showCallsUi(activity)
        }
    }

    // Hides the loading placeholder once the list has been shown
    private fun showCallsUi(activity: UserCallHistoryActivity) {
        activity.shimmerLayout?.stopShimmerAnimation()
        activity.shimmerLayout?.visibility = View.GONE
        activity.callHistoryList?.visibility = View.VISIBLE
    }
}
