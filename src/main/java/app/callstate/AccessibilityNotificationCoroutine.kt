package app.callstate

import android.content.Context
import android.service.notification.StatusBarNotification
import app.notch2.CallOverlayController

/**
 * Main-thread step for a posted call notification: the call island's elapsed-time ticker is
 * started, unless one is already running for this call.
 */
internal fun AccessibilityNotificationCoroutine(sbn: StatusBarNotification, context: Context) {
    if (CallOverlayController.getTimerHandler() == null) {
        CallOverlayController.scheduleTimerTick()
    }
}
