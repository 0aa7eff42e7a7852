/*
 * Tracks one Viber call's state and drives the call overlay from notification events.
 * processViberNotification routes each event. A posted notification that is not a message goes to
 * dispatchUpdate, which ends the call. A removed one runs CallNotificationHandler and then
 * handleNotification, which maps notification traits to the INCOMING, ACTIVE or ONGOING
 * transitions. These transitions live in OverlayCallEventHandler and share the object's callState,
 * which each one checks so that it can skip repeat overlay updates. initCallHandler must run
 * first, because until then callHandler is null and every dispatch is skipped.
 */
package app.callstate

import android.app.Notification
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

object ViberCallHandler {
    /**
     * This stays null until initCallHandler runs, and every use goes through ?., so events that
     * arrive before then are dropped silently.
     */
    var callHandler: NotificationDispatcher? = null
    /**
     * This starts at CALL_ENDED and is read and written by every transition in
     * OverlayCallEventHandler.
     */
    var callState = CallState.CALL_ENDED

    suspend fun processViberNotification(context: Context, sbn: StatusBarNotification?, removed: Boolean) {
        if (!removed) {
            // Message notifications never end a call
            if (sbn != null && with(NotificationExtensions) { sbn.getCategory() } != Notification.CATEGORY_MESSAGE) {
                callHandler?.dispatchUpdate(sbn)
            }
            return
        }

        // Removals are handled on the IO dispatcher, and a null sbn does nothing here.
        withContext(Dispatchers.IO) {
            if (sbn != null) {
                CallNotificationHandler.handleViberNotification(context, sbn)
                handleNotification(sbn)
            }
        }
    }

    /**
     * The three checks are independent and run in order, so one notification can fire several
     * transitions. One with both an answer action and a chronometer moves to INCOMING and then
     * ACTIVE. One with a chronometer that is also a system call notification ends at ACTIVE,
     * because dispatchPosted ignores an ACTIVE call.
     */
    suspend fun handleNotification(sbn: StatusBarNotification) {
        if (with(NotificationClassifier) { sbn.hasAnswerAction() }) {
            callHandler?.dispatchRemoved(sbn)
        }
        if (with(NotificationExtensions) { sbn.isChronometerShown() }) {
            callHandler?.initialize()
        }
        if (with(NotificationClassifier) { sbn.isSystemCallNotification() }) {
            callHandler?.dispatchPosted(sbn)
        }
    }

    /**
     * The handler is created only once, so later calls keep the first instance and the context it
     * captured.
     */
    fun initCallHandler(context: Context) {
        if (callHandler == null) {
            callHandler = OverlayCallEventHandler(context)
        }
    }

    private class OverlayCallEventHandler(private val context: Context) : NotificationDispatcher {
        override suspend fun initialize() {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.ACTIVE)) return@withContext
                // Returning when the state is already ACTIVE stops a second chronometer
                // notification from pushing the same overlay state again.
                if (callState == CallState.ACTIVE) return@withContext
                callState = CallState.ACTIVE
                CallOverlayController.updateCallState(context, MessagingApp.VIBER, CallState.ACTIVE)
            }
        }

        override suspend fun dispatchPosted(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext
                // ONGOING is applied only from INCOMING or CALL_ENDED, so it never downgrades a
                // call that is already ACTIVE.
                if (callState == CallState.ONGOING || callState == CallState.ACTIVE) return@withContext
                callState = CallState.ONGOING
                CallOverlayController.updateCallState(context, MessagingApp.VIBER, CallState.ONGOING)
            }
        }

        override suspend fun dispatchRemoved(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext
                if (callState == CallState.INCOMING) {
                    // Already ringing: only refresh the caller images on the main thread
                    withContext(Dispatchers.Main) {
                        val callInfoModel = CallNotificationHandler.getModelForApp(MessagingApp.VIBER)
                        CallOverlayController.loadCallerImages(context, callInfoModel, MessagingApp.VIBER, CallState.INCOMING)
                    }
                    return@withContext
                }
                // The state becomes INCOMING even when the overlay is held back on a locked
                // screen, so a repeat on the same call takes the image-refresh branch above.
                callState = CallState.INCOMING
                // The incoming overlay is shown when the lock-screen preference allows it, or when
                // the keyguard is not locked.
                if (NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)) {
                    CallOverlayController.updateCallState(context, MessagingApp.VIBER, CallState.INCOMING)
                }
            }
        }

        /**
         * Unlike the other transitions, this one skips NotchRouter.canShowIsland, so ending a
         * call is always applied.
         */
        override suspend fun dispatchUpdate(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                callState = CallState.CALL_ENDED
                CallOverlayController.updateCallState(context, MessagingApp.VIBER, CallState.CALL_ENDED)
            }
        }
    }
}
