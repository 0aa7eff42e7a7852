/*
 * Collects the DAO's call flow into the summary screen while suspended; any thrown exception is
 * swallowed.
 */
package com.zentenix.notchscreenview.service

import callhistory.CallDao
import com.zentenix.notchscreenviex.service.CallEndSummaryScreen

internal suspend fun CallEndSummaryScreen.loadSummary(callDao: CallDao) {
    try {
        callDao.getCallFlow().collect(SummaryCollector(this))
    } catch (e: Exception) {}
}
