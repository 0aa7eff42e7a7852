/*
 * Resubmits the activity's current calls to the adapter; does nothing without one.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.UserCallHistoryActivity

suspend fun notifyAdapterCoroutine(activity: UserCallHistoryActivity) {
    activity.callHistoryAdapter?.submitCalls(activity.calls)
}
