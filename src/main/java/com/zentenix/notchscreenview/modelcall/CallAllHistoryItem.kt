/*
 * A sealed type whose only variant pairs a call with its missed count.
 */
package com.zentenix.notchscreenview.modelcall

sealed class CallAllHistoryItem {
    data class CallAllItem(val call: Call, val missedCount: Int) : CallAllHistoryItem()
}
