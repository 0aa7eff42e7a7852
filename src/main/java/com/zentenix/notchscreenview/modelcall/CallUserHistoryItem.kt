/*
 * Entries are either a date header or a call whose missed-call count defaults to zero.
 */
package com.zentenix.notchscreenview.modelcall

sealed class CallUserHistoryItem {
    data class Header(val date: String) : CallUserHistoryItem()
    data class CallItem(
        val call: Call,
        val missedCallCount: Int = 0
    ) : CallUserHistoryItem()
}
