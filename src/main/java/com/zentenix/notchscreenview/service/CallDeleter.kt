/*
 * Deletes a call from the database and from the screen's cached list, then refreshes the history
 * view on the main thread.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.CallHistoryScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CallHistoryScreen.deleteCall(call: Call) {
    try {
        val callDao = CallDatabase.getDatabase(this).callDao
        callDao.deleteById(call.c_id)
        // Rows sharing the number are deleted too, so the cached list below drops entries matching
        // either the id or the number.
        callDao.deleteByNumber(call.c_number)
        currentCalls?.removeIf { it.c_id == call.c_id || it.c_number == call.c_number }
        withContext(Dispatchers.Main) {
            currentCalls?.let { calls -> historyAdapter?.submitCalls(calls) }
            updateEmptyState()
        }
    } catch (e: Exception) {}
}
