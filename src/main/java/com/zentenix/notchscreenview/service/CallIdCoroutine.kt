package com.zentenix.notchscreenview.service

import com.zentenix.notchscreenview.modelcall.Call

/**
 * Deletes the given call by its id through the activity's own delete routine.
 */
suspend fun callIdCoroutine(
    activity: UserCallHistoryActivity,
    call: Call,
) {
    UserCallHistoryActivity.deleteCallFromActivity(activity, call.callId)
}
