package com.zentenix.notchscreenview.service

/**
 * Clears every stored call whose number equals the current query.
 */
suspend fun loadByKeyCoroutine(
    activity: UserCallHistoryActivity,
    currentQuery: String,
) {
    UserCallHistoryActivity.clearHistoryForNumberFromActivity(activity, currentQuery)
}
