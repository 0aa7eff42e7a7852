/*
 * Routes Telegram call notifications into one shared call state and pushes each change to the call
 * overlay. On an init pass, processNotification hands the notification to dispatchNotification,
 * which lets CallNotificationHandler see it, classifies it, and forwards it to the listener. A
 * non-init pass goes to dispatchUpdate, which ends the call. ensureListener must run first, or
 * every dispatch is skipped silently.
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
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.NotificationDispatcher

object TelegramCallHandler {

    var listener: NotificationDispatcher? = null
    /**
     * Starts as CALL_ENDED. In this file only the listener writes it, so without a listener it
     * never changes.
     */
    var callState: CallState = CallState.CALL_ENDED

    suspend fun dispatchNotification(notification: StatusBarNotification, context: Context) {
        CallNotificationHandler.handleTelegramNotification(context, notification)

        val state = with(NotificationClassifier) { notification.getCallType() }
        // An INCOMING classification goes to dispatchRemoved and ONGOING to dispatchPosted. Any
        // other result leaves the state and the overlay untouched here.
        when (state) {
            CallState.INCOMING -> listener?.dispatchRemoved(notification)
            CallState.ONGOING -> listener?.dispatchPosted(notification)
            else -> {}
        }

        
    }

    suspend fun processNotification(context: Context, notification: StatusBarNotification?, isInit: Boolean) {

        if (isInit) {
            withContext(Dispatchers.IO) {
                notification?.let { dispatchNotification(it, context) }
            }
        }

        // Any non-init notification is treated as the call ending, whatever its content. A null
        // notification does nothing on either pass.
        if (!isInit) {
            notification?.let {
                listener?.dispatchUpdate(it)
            }
        }

    }


    fun ensureListener(context: Context) {
        // The first listener keeps the Context it was built with. Later calls with another Context
        // do not replace it.
        if (listener != null) return
        listener = ContextCallListener(context)
    }


    // Listener that tracks the Telegram call state and updates the overlay
    private class ContextCallListener(private val context: Context) : NotificationDispatcher {

        override suspend fun dispatchPosted(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext
                // Repeated ongoing notifications update the overlay only once. Because the state
                // is set after the canShowIsland check, a blocked island leaves callState as it
                // was.
                if (callState == CallState.ONGOING) return@withContext
                callState = CallState.ONGOING

                CallOverlayController.updateCallState(
                    context, MessagingApp.TELEGRAM, CallState.ONGOING
                )
            }
        }

        override suspend fun dispatchRemoved(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext
                if (callState == CallState.INCOMING) {
                    //  If already INCOMING, force update caller image
                    withContext(Dispatchers.Main) {
                        val model =
                            CallNotificationHandler.getModelForApp(MessagingApp.TELEGRAM)
                        CallOverlayController.loadCallerImages(
                            context,
                            model,
                            MessagingApp.TELEGRAM,
                            CallState.INCOMING
                        )
                    }
                    // Leaves the IO block so the INCOMING state and overlay are not pushed a
                    // second time.
                    return@withContext
                }

                callState = CallState.INCOMING

                // The incoming overlay is pushed only when the lock-screen call setting is on or
                // the keyguard is not locked; callState still becomes INCOMING either way.
                if (NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)) {
                    CallOverlayController.updateCallState(
                        context, MessagingApp.TELEGRAM, CallState.INCOMING
                    )
                }
            }
        }

        override suspend fun dispatchUpdate(notification: StatusBarNotification) {
            withContext(Dispatchers.IO) {
                // This path has no canShowIsland or current-state check, so CALL_ENDED is pushed
                // even when the call has already ended.
                callState = CallState.CALL_ENDED
                CallOverlayController.updateCallState(
                    context, MessagingApp.TELEGRAM, CallState.CALL_ENDED
                )
            }
        }

    }

}
