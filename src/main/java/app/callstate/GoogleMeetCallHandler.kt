/*
 * Tracks the state of a Google Meet call from its notifications and pushes each change to the call
 * overlay. updateNotificationOnIo records whether handling is enabled: when disabled it ends the
 * call, otherwise it forwards the notification to processNotification. processNotification reads
 * chronometer, incoming-action and ongoing-action signals and calls the matching CallHandlerImpl
 * method, which updates the shared state. initialize(context) must run first, since every dispatch
 * goes through the nullable handler and is skipped while it is unset.
 */
package app.callstate

import android.content.Context
import android.service.notification.StatusBarNotification
import app.callnotify.CallNotificationHandler
import app.callnotify.NotchRouter
import app.callnotify.NotificationClassifier
import app.model.CallState
import app.model.MessagingApp
import app.notch2.CallOverlayController
import app.notch2.NotificationExtensions
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.NotificationDispatcher

object GoogleMeetCallHandler {

    /**
     * Shared call phase; CallHandlerImpl reads it to skip repeated transitions and writes it on
     * each change.
     */
    var state: CallState = CallState.CALL_ENDED
    private var enabled = false
    private var lastEventTime = 0L

    var handler: NotificationDispatcher? = null
        private set

    suspend fun processNotification(notification: StatusBarNotification) {

        if (with(NotificationExtensions) { notification.isChronometerShown() }) {
            if (!enabled) return

            // Repeated chronometer updates shortly after the last one are ignored
            val now = System.currentTimeMillis()
            // lastEventTime of 0 means no recent event, so the first update passes. The window
            // slides: events at 1000, 2500 and 4000 ms are each 1500 apart, so the later two are
            // dropped.
            if (now - lastEventTime <= 1600 && lastEventTime != 0L) {
                lastEventTime = System.currentTimeMillis()
                return
            }

            lastEventTime = System.currentTimeMillis()
            handler?.initialize()
        }

        // These checks are independent, so one notification carrying several signals can cause
        // several dispatches in a row. A return on a disabled flag exits the whole method.
        if (with(NotificationClassifier) { notification.hasIncomingAction() }) {
            if (!enabled) return
            handler?.dispatchRemoved(notification)
        }

        if (with(NotificationClassifier) { notification.hasOngoingAction() }) {
            if (!enabled) return
            handler?.dispatchPosted(notification)
        }
    }

    suspend fun updateNotificationOnIo(
        context: Context,
        notification: StatusBarNotification?,
        isEnabled: Boolean
    ) = withContext(Dispatchers.IO) {

        enabled = isEnabled

        // When disabled, a non-null notification ends the call, and its result is returned.
        if (!isEnabled) {
            notification ?: return@withContext null
            return@withContext handler?.dispatchUpdate(notification)
        }

        if (notification != null) {
            CallNotificationHandler
                .handleGoogleMeetNotification(context, notification)
        }

        notification ?: return@withContext null
        processNotification(notification)
    }

    /**
     * Only the first call creates the handler, so later calls do not replace the context it
     * captured.
     */
    fun initialize(context: Context) {
        if (handler == null) {
            handler = CallHandlerImpl(context)
        }
    }

    private class CallHandlerImpl(
        private val context: Context
    ) : NotificationDispatcher {

        override suspend fun initialize() = withContext(Dispatchers.IO) {
            if (!NotchRouter.canShowIsland(context, CallState.ACTIVE)) return@withContext

            state = CallState.ACTIVE
            CallOverlayController.updateCallState(
                context, MessagingApp.GOOGLE_MEET, CallState.ACTIVE
            )
        }

        override suspend fun dispatchPosted(n: StatusBarNotification) = withContext(Dispatchers.IO) {
            if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext

            // Keeps a call that is already active or ongoing from being moved back to ongoing.
            if (state == CallState.ACTIVE || state == CallState.ONGOING) return@withContext

            state = CallState.ONGOING
            CallOverlayController.updateCallState(
                context, MessagingApp.GOOGLE_MEET, CallState.ONGOING
            )
        }

        override suspend fun dispatchRemoved(n: StatusBarNotification) = withContext(Dispatchers.IO) {
            if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext

            // A repeated incoming signal leaves the state unchanged and only reloads the caller
            // images on the main thread.
            if (state == CallState.INCOMING) {
                withContext(Dispatchers.Main) {
                    val model = CallNotificationHandler
                        .getModelForApp(MessagingApp.GOOGLE_MEET)

                    CallOverlayController.loadCallerImages(
                        context, model, MessagingApp.GOOGLE_MEET, CallState.INCOMING
                    )
                }
                return@withContext
            }

            // The state becomes INCOMING even when the lock-screen check below hides the overlay.
            state = CallState.INCOMING

            if (NotchPreferences.isShowIncomingCallOnLockScreen(context)
                || !NotchRouter.isKeyguardLocked(context)
            ) {
                CallOverlayController.updateCallState(
                    context, MessagingApp.GOOGLE_MEET, CallState.INCOMING
                )
            }
        }

        override suspend fun dispatchUpdate(n: StatusBarNotification) {
            state = CallState.CALL_ENDED
            // Clearing the timestamp lets the next chronometer update pass the debounce right
            // away.
            lastEventTime = 0L
            CallOverlayController.updateCallState(
                context, MessagingApp.GOOGLE_MEET, CallState.CALL_ENDED
            )
        }
    }
}
