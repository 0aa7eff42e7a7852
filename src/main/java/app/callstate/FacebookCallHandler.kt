/*
 * Tracks one Facebook call state and drives the call overlay from posted and removed status-bar
 * notifications. dispatchNotification records whether the event was a post. A posted notification
 * is classified by processNotification, and a removed one ends the call. initialize must run first
 * to create the listener; until then the null-safe listener calls do nothing. CallStateListener
 * writes the shared state field and calls CallOverlayController only when the state actually
 * changes, so repeats of the current state are ignored.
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

object FacebookCallHandler {

    /**
     * Stays null until initialize(context) runs, so notifications dispatched before that reach no
     * listener.
     */
    var listener: NotificationDispatcher? = null
    /**
     * Holds the isPosted flag of the latest dispatchNotification call, and processNotification
     * checks it before each listener step.
     */
    private var enabled: Boolean = false
    /**
     * Shared by every CallStateListener method and starts at CALL_ENDED, so the first INCOMING,
     * ONGOING or ACTIVE notification counts as a change.
     */
    var state = CallState.CALL_ENDED

    suspend fun dispatchNotification(context: Context, notification: StatusBarNotification?, isPosted: Boolean) {
        withContext(Dispatchers.IO) {
            this@FacebookCallHandler.enabled = isPosted
            if (isPosted) {
                if (notification != null) {
                    this@FacebookCallHandler.processNotification(notification, context)
                }
            }
            if (!isPosted) {
                if (notification != null) {
                    // Any removed notification ends the call through dispatchUpdate, whichever
                    // kind of notification it was.
                    this@FacebookCallHandler.listener?.dispatchUpdate(notification)
                }
            }
        }
    }

    suspend fun processNotification(notification: StatusBarNotification, context: Context) {
        // Runs for every posted notification, even when no listener has been created.
        CallNotificationHandler.handleFacebookNotification(context, notification)
        // The three checks are independent, so a notification that matches several of them
        // triggers each matching listener call in this order: active, then incoming, then ongoing.
        if (with(NotificationExtensions) { notification.isChronometerShown() }) {
            if (!this@FacebookCallHandler.enabled) return
            this@FacebookCallHandler.listener?.initialize()
        }
        // VoIP calls go to dispatchRemoved, which the listener treats as an incoming call.
        if (with(NotificationClassifier) { notification.isVoipCall(context) }) {
            if (!this@FacebookCallHandler.enabled) return
            this@FacebookCallHandler.listener?.dispatchRemoved(notification)
        }
        // In-progress calls go to dispatchPosted, which the listener treats as an ongoing call.
        if (with(NotificationClassifier) { notification.isCallInProgress() }) {
            if (!this@FacebookCallHandler.enabled) return
            this@FacebookCallHandler.listener?.dispatchPosted(notification)
        }
    }

    /**
     * Creates the listener only once, and later calls keep the first context.
     */
    fun initialize(context: Context) {
        if (listener == null) {
            this.listener = CallStateListener(context)
        }
    }

    private class CallStateListener(
        private val context: Context
    ) : NotificationDispatcher {

        /**
         * Moves to INCOMING unless the island cannot be shown. If the state is already INCOMING,
         * it only reloads the caller images.
         */
        override suspend fun dispatchRemoved(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(this@CallStateListener.context, CallState.INCOMING)) return@withContext
                // Already incoming: only refresh the caller images on the main thread
                if (FacebookCallHandler.state == CallState.INCOMING) {
                    withContext(Dispatchers.Main) {
                        val model = CallNotificationHandler.getModelForApp(MessagingApp.FACEBOOK)
                        CallOverlayController.loadCallerImages(
                            this@CallStateListener.context,
                            model,
                            MessagingApp.FACEBOOK,
                            CallState.INCOMING
                        )
                    }
                    return@withContext
                }
                FacebookCallHandler.state = CallState.INCOMING
                // State is set to INCOMING before this check, so on a locked screen with the
                // lock-screen call setting off the overlay is skipped yet later INCOMING notifications take
                // the image-refresh path above.
                if (!NotchPreferences.isShowIncomingCallOnLockScreen(this@CallStateListener.context)) {
                    if (NotchRouter.isKeyguardLocked(this@CallStateListener.context)) return@withContext
                }
                CallOverlayController.updateCallState(
                    this@CallStateListener.context,
                    MessagingApp.FACEBOOK,
                    CallState.INCOMING
                )
            }
        }

        override suspend fun dispatchPosted(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(this@CallStateListener.context, CallState.ONGOING)) return@withContext
                // An ongoing notification never replaces INCOMING or ACTIVE. For example, when the
                // state is INCOMING this returns and the overlay keeps showing the incoming call;
                // only CALL_ENDED or another state moves to ONGOING.
                if (FacebookCallHandler.state == CallState.ONGOING ||
                    FacebookCallHandler.state == CallState.INCOMING ||
                    FacebookCallHandler.state == CallState.ACTIVE
                ) return@withContext
                FacebookCallHandler.state = CallState.ONGOING
                CallOverlayController.updateCallState(
                    this@CallStateListener.context,
                    MessagingApp.FACEBOOK,
                    CallState.ONGOING
                )
            }
        }

        override suspend fun dispatchUpdate(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                // Ends the call unconditionally, without the canShowIsland check, so the overlay
                // receives CALL_ENDED even if it was never shown.
                FacebookCallHandler.state = CallState.CALL_ENDED
                CallOverlayController.updateCallState(
                    this@CallStateListener.context,
                    MessagingApp.FACEBOOK,
                    CallState.CALL_ENDED
                )
            }
        }

        override suspend fun initialize() {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(this@CallStateListener.context, CallState.ACTIVE)) return@withContext
                // Repeated chronometer notifications during an active call do not update the
                // overlay again.
                if (FacebookCallHandler.state == CallState.ACTIVE) return@withContext
                FacebookCallHandler.state = CallState.ACTIVE
                CallOverlayController.updateCallState(
                    this@CallStateListener.context,
                    MessagingApp.FACEBOOK,
                    CallState.ACTIVE
                )
            }
        }
    }
}
