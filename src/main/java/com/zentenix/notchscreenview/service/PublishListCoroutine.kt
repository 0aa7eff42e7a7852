package com.zentenix.notchscreenview.service

/**
 * Does nothing while the activity has no adapter yet.
 */
suspend fun publishListCoroutine(activity: UserCallHistoryActivity) {
    UserCallHistoryActivity.getCallAdapter(activity)?.refreshCalls(UserCallHistoryActivity.getCalls(activity))
}
