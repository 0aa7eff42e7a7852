package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.modelcall.Call
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CallHistoryScreen.deleteCall(call: Call) {
    try {
        val callDao = CallDatabase.getDatabase(this).callDao()
        callDao.deleteCall(call.callId, call.number)
        // Removes every entry with the same id or the same number, so other calls from that number
        // vanish too.
        currentCalls?.removeIf { it.callId == call.callId || it.number == call.number }
        // The list edit runs on the caller's context; only the adapter and empty-state updates are
        // switched to the main thread.
        withContext(Dispatchers.Main) {
            currentCalls?.let { calls -> historyAdapter?.update(calls) }
            updateEmptyState()
        }
    } catch (e: Exception) {}
}
