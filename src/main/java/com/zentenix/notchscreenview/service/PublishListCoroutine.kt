/*
 * Pushes activity.calls to the adapter; does nothing while the adapter is null.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.UserCallHistoryActivity

suspend fun publishListCoroutine(activity: UserCallHistoryActivity) {
    activity.callHistoryAdapter?.submitCalls(activity.calls)
}
