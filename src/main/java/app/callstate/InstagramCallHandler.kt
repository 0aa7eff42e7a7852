/*
 * Tracks one Instagram call in shared singleton state and drives the call overlay from it.
 * postNotificationAsync sets the enabled flag, then either passes a notification to
 * handleNotification or ends the call. handleNotification sends call notifications to
 * dispatchRemoved and single ongoing-action notifications to dispatchPosted. The DefaultListener
 * methods update state, lastKey and lastTag, and forward each change to CallOverlayController.
 * initListener must run first, because every dispatch here goes through listener.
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

object InstagramCallHandler {
    /**
     * Null until initListener runs. While it is null, handleNotification and postNotificationAsync
     * forward nothing.
     */
    var listener: NotificationDispatcher? = null
    /**
     * Only postNotificationAsync sets this. While it is false, handleNotification still calls
     * CallNotificationHandler but dispatches nothing.
     */
    private var enabled = false
    /**
     * DefaultListener reads this to skip repeats. For example, initialize does nothing when the
     * state is already ACTIVE.
     */
    var state = CallState.CALL_ENDED
    /**
     * Holds the title of the last notification shown as ONGOING, so dispatchPosted can drop
     * repeats. It is cleared when the call ends.
     */
    private var lastKey = ""
    /**
     * Holds the tag of the notification that raised INCOMING. While it is non-empty,
     * postNotificationAsync ignores end requests with any other tag.
     */
    private var lastTag = ""

    suspend fun handleNotification(notification: StatusBarNotification, context: Context) {
        // This runs before the enabled check, so it sees every notification even when dispatching
        // is off.
        CallNotificationHandler.handleInstagramNotification(context, notification)

        // A notification that is both a call and a single ongoing action goes through both
        // branches: INCOMING first, then ONGOING.
        if (with(NotificationClassifier) { notification.isInstagramCall() }) {
            if (!enabled) return
            listener?.dispatchRemoved(notification)
        }

        if (!with(NotificationClassifier) { notification.isSingleOngoingAction() }) return

        if (!enabled) return
        val l = listener ?: return
        l.dispatchPosted(notification)
    }

    suspend fun postNotificationAsync(
        context: Context,
        notification: StatusBarNotification?,
        flag: Boolean

    ) {
        withContext(Dispatchers.IO) {
            // The flag is stored before branching, so handleNotification below sees the new value.
            enabled = flag
            if (flag) {
                notification?.let {
                    handleNotification(it,context)
                }
            } else {
                // Only end the call for the notification that started it
                if (lastTag.isNotEmpty() && lastTag != notification?.tag) return@withContext

                // A notification that still shows a single ongoing action means the call is live,
                // so it does not end the call.
                if (notification?.let { with(NotificationClassifier) { it.isSingleOngoingAction() } } == true) return@withContext
               // A null notification ends nothing. If lastTag is set, a null tag has already
               // failed the check above.
               notification?.let {
                   listener?.dispatchUpdate(it)
               }
            }

        }
    }


    /**
     * Creates the listener once. Later calls keep the existing one.
     */
    fun initListener(context: Context) {
        if (listener == null) {
            listener = DefaultListener(context)
        }
    }

    private class DefaultListener(
        private val context: Context
    ) : NotificationDispatcher {

        override suspend fun initialize() {
            withContext(Dispatchers.IO) {

                // The overlay gate is checked before the state, so a refused call leaves state
                // unchanged.
                if (!NotchRouter.canShowIsland(context, CallState.ACTIVE)) {
                    return@withContext
                }

                if (state == CallState.ACTIVE) {
                    return@withContext
                }

                state = CallState.ACTIVE
                CallOverlayController.updateCallState(
                    context,
                    MessagingApp.INSTAGRAM,
                    CallState.ACTIVE
                )
            }
        }

        override suspend fun dispatchPosted(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {

                if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) {
                    return@withContext
                }

                val k = with(NotificationExtensions) { notification.getTitle() } ?: ""

                // For example, a post titled "A" while INCOMING sets ONGOING and lastKey to "A". A
                // second post titled "A" then returns here. A missing title gives an empty key,
                // which never suppresses a post.
                if (
                    (state == CallState.ONGOING ||
                            state == CallState.ACTIVE ||
                            state == CallState.INCOMING) &&
                    lastKey.isNotEmpty() &&
                    lastKey == k
                ) {
                    return@withContext
                }

                state = CallState.ONGOING
                lastKey = k

                CallOverlayController.updateCallState(
                    context,
                    MessagingApp.INSTAGRAM,
                    CallState.ONGOING
                )
            }
        }

        override suspend fun dispatchRemoved(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {

                if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) {
                    return@withContext
                }

                // The tag is recorded before the overlay check below, so the end of the call is
                // matched to this tag even when the overlay is not updated.
                lastTag = notification.tag ?: ""
                state = CallState.INCOMING

                // The overlay shows INCOMING when the lock-screen call setting is on or the device is unlocked.
                // Either way the state is still recorded as INCOMING.
                if (
                    NotchPreferences.isShowIncomingCallOnLockScreen(context) ||
                    !NotchRouter.isKeyguardLocked(context)
                ) {
                    CallOverlayController.updateCallState(
                        context,
                        MessagingApp.INSTAGRAM,
                        CallState.INCOMING
                    )
                }
            }
        }

        override suspend fun dispatchUpdate(notification: StatusBarNotification) {
            // Unlike the other dispatch methods, this one skips the overlay gate and the switch to
            // IO, so ending a call always resets all tracking state.
            lastTag = ""
            lastKey = ""
            state = CallState.CALL_ENDED

            CallOverlayController.updateCallState(
                context,
                MessagingApp.INSTAGRAM,
                CallState.CALL_ENDED
            )
        }
    }
}
