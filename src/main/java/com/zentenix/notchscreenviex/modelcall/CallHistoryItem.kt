/*
 * Models list rows as date headers or calls carrying a missed-call count.
 */
package com.zentenix.notchscreenviex.modelcall

sealed class CallHistoryItem {
    data class Header(val date: String) : CallHistoryItem()

    data class CallItem(val call: Call, val missedCallCount: Int) : CallHistoryItem()

}
