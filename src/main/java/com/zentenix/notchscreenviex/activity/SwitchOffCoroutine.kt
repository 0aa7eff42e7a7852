package com.zentenix.notchscreenviex.activity

import kotlinx.coroutines.CoroutineScope

/**
 * Asks the controller for access and hands a refusal over to the activity.
 */
internal fun switchOffCoroutine(activity: WeatherActivity): suspend CoroutineScope.() -> Unit = {
    activity.controller.requestAccess(activity) { granted ->
        // Only hand over to the activity when access was refused and no request is still open
        if (!granted && !activity.controller.hasPendingRequest()) {
            // Runs only when access was refused and no request is still pending.
            activity.onAccessDenied()
        }
    }
}
