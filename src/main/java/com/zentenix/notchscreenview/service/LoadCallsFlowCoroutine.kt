/*
 * Feeds each emission of the DAO's observed calls for the query into a CallsFlowCollector; this
 * suspends until the flow ends or throws.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.service.UserCallHistoryActivity

import callhistory.CallDao

suspend fun loadCallsFlowCoroutine(
    callDao: CallDao,
    currentQuery: String,
    activity: UserCallHistoryActivity,
) {
    try {
        callDao.observeCalls(currentQuery).collect(CallsFlowCollector(activity))
    } catch (_: Exception) {
    }
}
