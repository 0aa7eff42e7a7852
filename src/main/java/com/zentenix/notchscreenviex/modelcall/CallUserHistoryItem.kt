/*
 * Models date-header and call rows; the call row's missed count defaults to zero.
 */
package com.zentenix.notchscreenviex.modelcall

sealed class CallUserHistoryItem {
    data class Header(val date: String) : CallUserHistoryItem()

    data class CallItem(val call: Call, val missedCallCount: Int = 0) : CallUserHistoryItem()

}
