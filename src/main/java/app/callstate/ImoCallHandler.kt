/*
 * Tracks the state of IMO calls from their notifications and drives the call overlay to match.
 * When between is true, handleNotification classifies the notification: one with incoming actions
 * goes to dispatchRemoved, which marks INCOMING, and an ongoing-call one then goes to
 * dispatchPosted, which advances to ONGOING or ACTIVE. When between is false, dispatchUpdate
 * resets the state to CALL_ENDED. All of this runs through the nullable handler, so initHandler
 * must run first or every dispatch is skipped.
 */
package app.callstate

import android.content.Context
import android.os.Build
import android.service.notification.StatusBarNotification
import app.callnotify.CallNotificationHandler
import app.callnotify.NotchRouter
import app.callnotify.NotificationClassifier
import app.model.CallState
import app.model.MessagingApp
import app.notch2.CallOverlayController
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.NotificationDispatcher

object ImoCallHandler {
    /**
     * Shared call state that DefaultCallHandler reads and rewrites; it starts at CALL_ENDED.
     */
    var callState: CallState = CallState.CALL_ENDED

    var handler: NotificationDispatcher? = null

    suspend fun handleNotification(
        context: Context,
        sbn: StatusBarNotification?,
        between: Boolean,
    ) {
        if (between) {
            withContext(Dispatchers.IO) {
                sbn?.let { CallNotificationHandler.handleImoNotification(context, it) }
                // A null notification ends the IO block here.
                val notification = sbn ?: return@withContext
                processNotification(notification)
            }
        } else {
            sbn?.let { handler?.dispatchUpdate(it) }
        }
    }

    private suspend fun processNotification(notification: StatusBarNotification) {
        val isCallNotification = with(NotificationClassifier) { notification.hasIncomingActions() }

        if (isCallNotification) {
            handler?.dispatchRemoved(notification)
        }

        // Both checks run on the same notification, so one that has incoming actions and is
        // ongoing goes to INCOMING first and then to ACTIVE within one call.
        val callState = with(NotificationClassifier) { notification.isOngoingCallState() }

        if (!callState) {
            return
        }

        handler?.dispatchPosted(notification)
    }

    fun initHandler(context: Context) {
        // An existing handler is kept, so repeated calls never replace it.
        handler = this.handler ?: DefaultCallHandler(context)
    }

    private class DefaultCallHandler(private val context: Context) : NotificationDispatcher {
        override suspend fun initialize() {
        }

        override suspend fun dispatchPosted(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext
                // ACTIVE ignores further posts until dispatchUpdate resets the state to
                // CALL_ENDED.
                if (callState == CallState.ACTIVE) return@withContext
                callState = when {
                    // On S and below, ONGOING stays as it is, so only INCOMING leads to ACTIVE:
                    // CALL_ENDED becomes ONGOING, and later posts leave it there. Above S, a
                    // second post moves ONGOING to ACTIVE.
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.S -> {
                        if (callState == CallState.ONGOING) return@withContext

                        when (callState) {
                            CallState.INCOMING -> CallState.ACTIVE
                            else -> CallState.ONGOING
                        }
                    }

                    else -> {
                        when (callState) {
                            CallState.INCOMING, CallState.ONGOING -> CallState.ACTIVE
                            else -> CallState.ONGOING
                        }
                    }
                }

                CallOverlayController.updateCallState(context, MessagingApp.IMO, callState)
            }
        }

        override suspend fun dispatchRemoved(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext

                // A repeated incoming notification only reloads the caller images on the main
                // thread and leaves the state unchanged.
                if (callState == CallState.INCOMING) {
                    withContext(Dispatchers.Main) {
                        val callerModel = CallNotificationHandler.getModelForApp(MessagingApp.IMO)

                        CallOverlayController.loadCallerImages(
                            context,
                            callerModel,
                            MessagingApp.IMO,
                            CallState.INCOMING
                        )
                    }

                    return@withContext
                }

                // The state becomes INCOMING even when the lock-screen check below skips the
                // overlay update.
                callState = CallState.INCOMING

                // update only when the lock-screen call setting is on or the lock screen is off
                if (NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)) {
                    CallOverlayController.updateCallState(context, MessagingApp.IMO, CallState.INCOMING)
                }
            }
        }

        override suspend fun dispatchUpdate(notification: StatusBarNotification) {
            // Unlike the other dispatches, this reset runs without the canShowIsland check.
            callState = CallState.CALL_ENDED

            CallOverlayController.updateCallState(context, MessagingApp.IMO, CallState.CALL_ENDED)
        }

    }
}
