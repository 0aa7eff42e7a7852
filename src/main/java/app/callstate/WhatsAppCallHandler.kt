/*
 * Tracks one WhatsApp call's state from its notifications and pushes each change to the call
 * overlay. handleNotificationPosted processes foreground posts through classifier checks, which
 * route to the dispatcher's posted, initialize and update steps; other qualifying notifications
 * end the call. The object fields contactName, previousContactName and callState hold the state
 * every dispatcher step reads and rewrites. init must run first, or every dispatch call is skipped
 * through the null handler.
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

object WhatsAppCallHandler {

    /**
     * Stays null until init, and each dispatch uses a safe call, so notifications arriving earlier
     * change nothing.
     */
    var callHandler: NotificationDispatcher? = null
    /**
     * Set when a new incoming call interrupts an ACTIVE one; dispatchUpdate then skips one ONGOING
     * transition for that name and clears it.
     */
    var previousContactName: String = ""
    var contactName: String? = null
    var callState: CallState = CallState.CALL_ENDED

    fun init(context: Context) {
        // Repeated init calls keep the first handler and the context it captured.
        if (callHandler == null) {
            callHandler = CallActionHandler(context)
        }
    }

    /**
     * The three checks are independent, so one notification can run several steps in order:
     * posted, then initialize, then update.
     */
    suspend fun processNotification(sbn: StatusBarNotification, context: Context) {
        CallNotificationHandler.handleWhatsAppNotification(context, sbn)
        if (with(NotificationClassifier) { sbn.isKeywordCallNotification() }) {
            callHandler?.dispatchPosted(sbn)
        }
        if (with(NotificationExtensions) { sbn.isChronometerShown() }) {
            callHandler?.initialize()
        }
        if (with(NotificationClassifier) { sbn.hasBigTextAction() }) {
            callHandler?.dispatchUpdate(sbn)
        }
    }

    suspend fun handleNotificationPosted(context: Context, sbn: StatusBarNotification?, isForeground: Boolean) {
        if (isForeground) {
            withContext(Dispatchers.IO) {
                sbn?.let { processNotification(it, context) }
            }
        }

        // Foreground posts stop here after processing, and a background notification that still
        // carries call text actions does not end the call.
        if (isForeground || (sbn != null && with(NotificationClassifier) { sbn.hasCallTextActions() })) {
            return
        }

        // Notifications from the regular chat channel do not end a call
        if (isForeground || sbn?.notification?.channelId == "individual_chat_defaults_1" || sbn == null) {
            return
        }

        // Reached only for a non-null background notification outside the chat channel without
        // call text actions.
        callHandler?.dispatchRemoved(sbn)
    }

    private class CallActionHandler(
        private val context: Context
    ) : NotificationDispatcher {

        override suspend fun dispatchPosted(sbn: StatusBarNotification) = withContext(Dispatchers.IO) {
            // If the island may not be shown, the call is not recorded at all.
            if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext

            val newContactName = CallNotificationHandler.getModelForApp(MessagingApp.WHATSAPP).name
            // The same contact in a live state is not announced again, which suppresses repeated
            // posts of one ringing notification.
            if ((callState == CallState.INCOMING || callState == CallState.ACTIVE || callState == CallState.ONGOING) && contactName == newContactName) {
                return@withContext
            }
            if (callState == CallState.ACTIVE) {
                // Keeps the interrupted caller's name, so that caller's later big-text update does
                // not pull the state back to ONGOING.
                previousContactName = contactName ?: ""
            }
            contactName = newContactName
            callState = CallState.INCOMING
            // The state above is recorded even when the lock screen hides the overlay.
            if (NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)) {
                CallOverlayController.updateCallState(context, MessagingApp.WHATSAPP, CallState.INCOMING)
            }
        }

        override suspend fun dispatchUpdate(sbn: StatusBarNotification) = withContext(Dispatchers.IO) {
            if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext

            // Acts only when no call is live. With previousContactName and the current name both
            // "A", it clears the field and returns with the state unchanged.
            if (callState != CallState.ONGOING && callState != CallState.INCOMING && callState != CallState.ACTIVE) {
                val currentContactName = CallNotificationHandler.getModelForApp(MessagingApp.WHATSAPP).name
                if (previousContactName.isNotEmpty() && previousContactName == currentContactName) {
                    previousContactName = ""
                    return@withContext
                }
                contactName = currentContactName
                callState = CallState.ONGOING
                CallOverlayController.updateCallState(context, MessagingApp.WHATSAPP, CallState.ONGOING)
            }
        }

        override suspend fun dispatchRemoved(sbn: StatusBarNotification) = withContext(Dispatchers.IO) {
            // Has no island gate, so the overlay's ended state is sent whenever a removal is
            // dispatched.
            callState = CallState.CALL_ENDED
            contactName = null
            CallOverlayController.updateCallState(context, MessagingApp.WHATSAPP, CallState.CALL_ENDED)
        }

        override suspend fun initialize() = withContext(Dispatchers.IO) {
            if (!NotchRouter.canShowIsland(context, CallState.ACTIVE)) return@withContext

            if (callState == CallState.ACTIVE) return@withContext

            val currentContactName = CallNotificationHandler.getModelForApp(MessagingApp.WHATSAPP).name
            // A changed caller ends the tracked call instead of promoting it. With contactName
            // null the else branch runs, and from CALL_ENDED nothing happens.
            if (currentContactName != contactName && contactName != null) {
                callState = CallState.CALL_ENDED
                contactName = null
                CallOverlayController.updateCallState(context, MessagingApp.WHATSAPP, CallState.CALL_ENDED)
            } else if (callState == CallState.ONGOING || callState == CallState.INCOMING) {
                callState = CallState.ACTIVE
                contactName = CallNotificationHandler.getModelForApp(MessagingApp.WHATSAPP).name
                CallOverlayController.updateCallState(context, MessagingApp.WHATSAPP, CallState.ACTIVE)
            }
        }
    }
}
