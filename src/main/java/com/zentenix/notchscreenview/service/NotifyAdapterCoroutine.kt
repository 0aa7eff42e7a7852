package com.zentenix.notchscreenview.service

/**
 * Hands the adapter the current list; a missing adapter means no refresh.
 */
suspend fun notifyAdapterCoroutine(activity: UserCallHistoryActivity) {
    UserCallHistoryActivity.getCallAdapter(activity)?.refreshCalls(UserCallHistoryActivity.getCalls(activity))
}
