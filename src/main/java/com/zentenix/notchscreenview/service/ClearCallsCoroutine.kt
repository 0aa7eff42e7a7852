/*
 * Deletes the stored calls for the query's number, empties the in-memory list, refreshes the
 * adapter on Main, then sets result 11111 and finishes.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.service.UserCallHistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearCallsCoroutine(
    currentQuery: String?,
    activity: UserCallHistoryActivity,
) {
    // Any exception ends the remaining steps without finishing.
    try {
        // A null query skips the database delete but still clears and finishes.
        currentQuery?.let { CallDatabase.getDatabase(activity).callDao.deleteByNumber(it) }

        activity.calls.clear()

        withContext(Dispatchers.Main) { notifyAdapterCoroutine(activity) }

        activity.setResult(11111)
        activity.finish()
    } catch (_: Exception) {
    }
}
