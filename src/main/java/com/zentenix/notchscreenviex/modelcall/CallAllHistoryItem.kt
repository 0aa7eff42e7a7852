/*
 * Pairs a call with a missed-call count as one sealed list-item type.
 */
package com.zentenix.notchscreenviex.modelcall

sealed class CallAllHistoryItem {
    data class CallAllItem(val call: Call, val missedCount: Int) : CallAllHistoryItem()
}
