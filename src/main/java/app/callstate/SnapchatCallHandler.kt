/*
 * Turns Snapchat call notifications into call states for the overlay. In handleCallNotification,
 * removal events go through processNotification, which can mark the call incoming and then
 * ongoing. Other events reach dispatchUpdate, which ends the call, unless their channel is a
 * missed-call channel. The listener methods share callState and activeNotificationId and run on
 * Dispatchers.IO. initialize must be called first, because while listener is null every dispatch
 * is skipped.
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

/**
 * Handles call-related notifications for Snapchat via NotificationDispatcher.
 */
object SnapchatCallHandler {

    var listener: NotificationDispatcher? = null
    var callState: CallState = CallState.CALL_ENDED

    // -1 while no incoming call notification is tracked
    private var activeNotificationId: Int = -1

    /**
     * Keeps an existing listener, so repeated calls do not replace it.
     */
    fun initialize(context: Context) {
        if (listener == null) {
            listener = DefaultCallEventListener(context)
        }
    }

    /**
     * Runs the generic handler first, then the state steps in order; a notification matching both
     * checks reaches dispatchPosted last and can end up ONGOING.
     */
    private suspend fun processNotification(
        sbn: StatusBarNotification,
        context: Context
    ) {
        CallNotificationHandler.handleSnapchatNotification(context, sbn)

        val isMissedCall = with(NotificationClassifier) { sbn.isCallNotification() }
        if (isMissedCall) {
            listener?.dispatchRemoved(sbn)
        }

        // Non-ongoing notifications stop here, keeping any INCOMING state set above.
        if (!with(NotificationClassifier) { sbn.isOngoingAction() }) return

        listener?.dispatchPosted(sbn)
    }

    suspend fun handleCallNotification(
        context: Context,
        sbn: StatusBarNotification?,
        isRemoved: Boolean
    ) {
        if (isRemoved) {
            withContext(Dispatchers.IO) {
                sbn?.let { processNotification(it, context) }
            }
            return
        }

        // Channel ids containing "missed_call" in any letter case never end the call; a null sbn
        // is dropped by the let below.
        if (sbn?.let { with(NotificationExtensions) { it.getChannelId() } }?.let { it.contains("missed_call", true) } == true) {
            return
        }

        sbn?.let { listener?.dispatchUpdate(it) }
    }

    private class DefaultCallEventListener(
        context: Context
    ) : NotificationDispatcher {
        private val context = context

        override suspend fun initialize() {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.ACTIVE)) return@withContext

                callState = CallState.ACTIVE
                CallOverlayController.updateCallState(
                    context,
                    MessagingApp.SNAPCHAT,
                    CallState.ACTIVE
                )
            }
        }

        override suspend fun dispatchPosted(sbn: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext
                // Skips repeats, so the overlay is updated once per move into ONGOING.
                if (callState == CallState.ONGOING) return@withContext

                callState = CallState.ONGOING
                CallOverlayController.updateCallState(
                    context,
                    MessagingApp.SNAPCHAT,
                    CallState.ONGOING
                )
            }
        }

        override suspend fun dispatchRemoved(sbn: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext
                // For example, a repeat of notification 7 while INCOMING with id 7 does nothing,
                // but id 8 replaces the tracked id and refreshes the overlay.
                if (callState == CallState.INCOMING && activeNotificationId == sbn.getId()) return@withContext

                activeNotificationId = sbn.getId()
                callState = CallState.INCOMING

                // The state becomes INCOMING even when the overlay is held back on a locked
                // screen.
                if (NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)) {
                    CallOverlayController.updateCallState(
                        context,
                        MessagingApp.SNAPCHAT,
                        CallState.INCOMING
                    )
                }
            }
        }

        override suspend fun dispatchUpdate(sbn: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                // With id 7 tracked as INCOMING, an update for id 9 is ignored and one for id 7
                // ends the call; an ONGOING or ACTIVE call ends on any id.
                if (callState == CallState.INCOMING &&
                    sbn.getId() != activeNotificationId &&
                    activeNotificationId != -1
                ) return@withContext

                if (callState == CallState.CALL_ENDED) return@withContext

                // Clearing the id lets the next incoming call be tracked afresh.
                activeNotificationId = -1
                callState = CallState.CALL_ENDED

                CallOverlayController.updateCallState(
                    context,
                    MessagingApp.SNAPCHAT,
                    CallState.CALL_ENDED
                )
            }
        }
    }
}
