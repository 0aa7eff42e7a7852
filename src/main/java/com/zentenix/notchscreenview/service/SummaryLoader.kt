package com.zentenix.notchscreenview.service

import callhistory.CallDao

/**
 * Suspends for as long as the call flow keeps emitting; any failure ends collection silently.
 */
internal suspend fun CallEndSummaryScreen.loadSummary(callDao: CallDao) {
    try {
        callDao.observeCalls().collect(SummaryCollector(this))
    } catch (e: Exception) {}
}
