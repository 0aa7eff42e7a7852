/*
 * Tracks a single call state for the BOTIM app and turns call notifications into overlay updates.
 * handleCallEvent is the entry point. A posted notification goes through CallNotificationHandler
 * and then dispatchRemoved, which picks dispatcher methods by the notification's traits. A
 * non-posted notification ends the call. The dispatcher built in initHandler holds the transition
 * rules and is the only code in this file that calls CallOverlayController.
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

object BotimCallHandler {

    /**
     * Stays null until initHandler or setHandler runs. Every call through it uses ?., so a null
     * handler drops the event without any effect.
     */
    private var handler: NotificationDispatcher? = null
    /**
     * Shared by all dispatcher methods as the guard against repeating a transition. It starts as
     * CALL_ENDED.
     */
    private var callState: CallState = CallState.CALL_ENDED

    fun getCallState(): CallState = callState

    /**
     * The three checks are independent and run in this order, so one notification can cause
     * several transitions. With a chronometer, when shown and call actions, initialize may set
     * ACTIVE, and then the handler's dispatchRemoved moves the state on to INCOMING.
     */
    suspend fun dispatchRemoved(notification: StatusBarNotification) {
        if (with(NotificationExtensions) { notification.isChronometerShown() }
            && with(NotificationExtensions) { notification.isShowWhen() }
        ) {
            handler?.initialize()
        }
        if (with(NotificationClassifier) { notification.hasCallActions() }) {
            handler?.dispatchRemoved(notification)
        }
        if (with(NotificationClassifier) { notification.isCallPrompt() }) {
            handler?.dispatchPosted(notification)
        }
    }

    suspend fun handleCallEvent(
        context: Context,
        notification: StatusBarNotification?,
        posted: Boolean
    ) {
        // posted false means removal, which ends the call through dispatchUpdate whatever the
        // current state is.
        if (posted) {
            withContext(Dispatchers.IO) {
                notification?.let {
                    CallNotificationHandler
                        .handleBotimNotification(context, it)
                }
                notification?.let { dispatchRemoved(it) }
            }
        } else {
            notification?.let { handler?.dispatchUpdate(it) }
        }
    }

    fun initHandler(context: Context) {
        // Only the first call builds the dispatcher, so its methods keep the context from that
        // call and ignore later ones.
        if (handler == null) {
            handler = object : NotificationDispatcher {

                override suspend fun initialize() = withContext(Dispatchers.IO) {
                    if (!NotchRouter.canShowIsland(context, CallState.ACTIVE)) return@withContext
                    if (callState == CallState.ACTIVE) return@withContext
                    callState = CallState.ACTIVE
                    CallOverlayController.updateCallState(context, MessagingApp.BOTIM, CallState.ACTIVE)
                }

                override suspend fun dispatchPosted(notification: StatusBarNotification) = withContext(
                    Dispatchers.IO
                ) {
                    if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext
                    // ONGOING is entered only from a state other than these three, such as
                    // CALL_ENDED, so a call prompt never replaces an ACTIVE or INCOMING state.
                    if (callState == CallState.ONGOING || callState == CallState.ACTIVE
                        || callState == CallState.INCOMING
                    ) return@withContext
                    callState = CallState.ONGOING
                    CallOverlayController.updateCallState(context, MessagingApp.BOTIM, CallState.ONGOING)
                }

                override suspend fun dispatchRemoved(
                    notification: StatusBarNotification
                ) = withContext(Dispatchers.IO) {
                    if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext
                    // A repeated INCOMING event only reloads caller images on the main thread,
                    // leaving the stored state and the overlay state unchanged.
                    if (callState == CallState.INCOMING) {
                        withContext(Dispatchers.Main) {
                            val model = CallNotificationHandler
                                .getModelForApp(MessagingApp.BOTIM)
                            CallOverlayController.loadCallerImages(
                                context,
                                model,
                                MessagingApp.BOTIM,
                                CallState.INCOMING
                            )
                        }
                        return@withContext
                    }
                    // The state is set before the lock-screen check. So when the overlay is held
                    // back, the next INCOMING event still takes the reload branch above.
                    callState = CallState.INCOMING
                    val allowed = NotchPreferences.isShowIncomingCallOnLockScreen(context)
                            || !NotchRouter.isKeyguardLocked(context)
                    if (allowed) {
                        CallOverlayController.updateCallState(context, MessagingApp.BOTIM, CallState.INCOMING)
                    }
                }

                override suspend fun dispatchUpdate(notification: StatusBarNotification) = withContext(Dispatchers.IO) {
                    callState = CallState.CALL_ENDED
                    CallOverlayController.updateCallState(context, MessagingApp.BOTIM, CallState.CALL_ENDED)
                }
            }
        }
    }

    fun setHandler(handler: NotificationDispatcher?) {
        this.handler = handler
    }

    /**
     * Writes the state directly, with no guard and no overlay update.
     */
    fun setCallState(callState: CallState) {
        this.callState = callState
    }
}
