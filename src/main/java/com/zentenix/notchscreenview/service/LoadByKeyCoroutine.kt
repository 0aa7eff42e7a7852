/*
 * Clears the history for the given number through the activity's clearHistoryForNumber.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.UserCallHistoryActivity

suspend fun loadByKeyCoroutine(
    activity: UserCallHistoryActivity,
    currentQuery: String,
) {
    activity.clearHistoryForNumber(currentQuery)
}
