/*
 * Deletes the given call by passing its c_id to the activity's deleteCallById.
 */
package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.UserCallHistoryActivity

suspend fun callIdCoroutine(
    activity: UserCallHistoryActivity,
    call: Call,
) {
    activity.deleteCallById(call.c_id)
}
