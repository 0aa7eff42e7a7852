/*
 * Tracks LINE call notifications and turns them into call states for the overlay. For a removed
 * notification, handleCallEvent first runs the LINE handler on the IO dispatcher and then routes
 * the notification by channel. Any other event goes to dispatchUpdate, which marks the call ended.
 * The shared callState field holds the last state pushed, so a repeat event for the same state is
 * not pushed again. initEventHandler must run before events arrive, because every dispatch goes
 * through the nullable eventHandler and is skipped while it is null.
 */
package app.callstate

import android.content.Context
import android.service.notification.StatusBarNotification
import app.callnotify.CallNotificationHandler.getModelForApp
import app.callnotify.NotchRouter
import app.callnotify.NotificationClassifier
import app.model.CallState
import app.model.MessagingApp
import app.notch2.CallOverlayController
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.NotificationDispatcher

object LineCallHandler {
    /**
     * Null until initEventHandler runs; while it is null, every dispatch call here is skipped.
     */
    var eventHandler: NotificationDispatcher? = null
    /**
     * Shared by the object and its dispatcher; it starts as CALL_ENDED, so the first incoming or
     * ongoing event is applied.
     */
    var callState = CallState.CALL_ENDED

    /**
     * The two checks are independent, so a notification on both channels runs the incoming path
     * and then the ongoing path, in that order.
     */
    private suspend fun dispatchRemoved(sbn: StatusBarNotification) {
        if (with(NotificationClassifier) { sbn.isIncomingChannel() }) {
            eventHandler?.dispatchRemoved(sbn)
        }
        if (with(NotificationClassifier) { sbn.isOngoingChannel() }) {
            eventHandler?.dispatchPosted(sbn)
        }
    }

    suspend fun handleCallEvent(context: Context,notification: StatusBarNotification?,isRemoved:Boolean){
        if (isRemoved) {
            // Removed notification: let the LINE handler process it, then route it by call status
            withContext(Dispatchers.IO) {
                notification?.let {
                    app.callnotify.CallNotificationHandler.handleLineNotification(context, it)
                }
                // Runs after the LINE handler in the same IO context, so routing starts only once
                // that call returns.
                notification?.let {dispatchRemoved(notification)}

            }
            return

        } else {
            // Otherwise the call is treated as ended
             notification?.let {
                eventHandler?.dispatchUpdate(notification)
             }
        }

    }

    /**
     * Creates the dispatcher once; later calls keep the existing one and its context.
     */
    fun initEventHandler(context: Context) {
        if (eventHandler == null) {
            eventHandler = CallStateEventHandler(context)
        }
    }

    class CallStateEventHandler(private val context: Context) : NotificationDispatcher {

        override suspend fun initialize() {
        }

        override suspend fun dispatchPosted(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                val app = MessagingApp.LINE

                // This gate comes before the duplicate test, so a blocked island leaves callState
                // unchanged.
                if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) {
                    return@withContext
                }

                // Repeat ongoing events stop here, so the overlay gets one update per change to
                // ONGOING.
                if (callState == CallState.ONGOING) return@withContext

                callState = CallState.ONGOING
                CallOverlayController.updateCallState(context,app, callState)
            }
        }

        override suspend fun dispatchRemoved(notification: StatusBarNotification) {
            // Handle incoming status
            withContext(Dispatchers.IO) {
                val app = MessagingApp.LINE

                if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) {
                    return@withContext
                }

                // On a repeat incoming event the state is not pushed again; only the caller images
                // are reloaded, on the main thread.
                if (callState == CallState.INCOMING) {
                    // Switch to Main Thread for UI update
                    withContext(Dispatchers.Main) {
                        val model = getModelForApp(app)
                        CallOverlayController.loadCallerImages(context, model, app, CallState.INCOMING)
                    }
                    return@withContext
                }

                // The state becomes INCOMING even when the overlay is not updated below, so a
                // later incoming event takes the image-reload branch.
                callState = CallState.INCOMING
                // Shows the overlay if lock-screen display is enabled or the device is unlocked;
                // locked with the preference off, nothing is shown.
                if (NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)) {
                    CallOverlayController.updateCallState(context,app, callState)
                }
            }
        }

        override suspend fun dispatchUpdate(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                val app = MessagingApp.LINE
                // There is no duplicate check here, so every update pushes CALL_ENDED again.
                callState = CallState.CALL_ENDED
                CallOverlayController.updateCallState(context,app, callState)
            }
        }
    }

}
