package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenview.db.CallDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearCallsCoroutine(
    currentQuery: String?,
    activity: UserCallHistoryActivity,
) {
    try {
        // A null query skips the database delete, but the in-memory list is still cleared and the
        // screen closed.
        currentQuery?.let { CallDatabase.getInstance(activity).callDao().deleteCallsByNumber(it) }

        UserCallHistoryActivity.getCalls(activity).clear()

        withContext(Dispatchers.Main) { notifyAdapterCoroutine(activity) }

        // Result code 11111 is returned to the caller before the screen closes.
        activity.setResult(11111)
        activity.finish()
    } catch (_: Exception) {
    }
}
