/*
 * Deletes one call from the database and from the in-memory list, then republishes the list on
 * Main.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.service.UserCallHistoryActivity
import com.zentenix.notchscreenviex.modelcall.Call
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeCallCoroutine(
    callId: Int?,
    activity: UserCallHistoryActivity,
) {
    try {
        callId?.let { CallDatabase.getDatabase(activity).callDao.deleteById(it) }

        // A null callId matches nothing, so the list stays unchanged.
        activity.calls.removeIf { matchesCallId(callId, it) }

        withContext(Dispatchers.Main) { publishListCoroutine(activity) }
    } catch (_: Exception) {
    }
}

/**
 * True only when callId is non-null and equals the call's c_id.
 */
private fun matchesCallId(
    callId: Int?,
    c: Call,
): Boolean = callId != null && c.c_id == callId
