/*
 * Tracks the call state of Zalo call notifications and drives the call overlay from it.
 * Notifications enter through setEnabledAndProcess, which drops stale ones by post time and, when
 * enabled, classifies them in processNotification into signals sent to callStateListener. The
 * CallStateRelay installed by initialize turns each signal into postStatusUpdate, which runs
 * transitions one at a time under mutex on ioScope, updating the shared status field before
 * calling CallOverlayController. A notification with a content view but no actions starts a
 * once-per-second poll in scope that marks the call ACTIVE when its timer text reads 00:01, and
 * ending a call cancels that poll.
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
import app.notch2.NotificationFilter
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import listener.NotificationDispatcher

object ZaloCallHandler {
    /**
     * Receives the classified signals; until initialize runs it is null, so every dispatch in
     * processNotification does nothing through the null-safe calls.
     */
    var callStateListener: NotificationDispatcher? = null

    /**
     * Epoch milliseconds of the last call end; processNotification treats notifications arriving
     * within 1000 ms of it as belonging to the ended call unless they carry a large icon.
     */
    var lastCallEndTime: Long = 0
    /**
     * Shared state read by every handler and by the polling coroutine; starting as CALL_ENDED lets
     * the first ONGOING signal through.
     */
    var status = CallState.CALL_ENDED
    /**
     * Written on every setEnabledAndProcess call, even for a null notification, and checked by
     * each branch of processNotification.
     */
    private var enabled = false
    /**
     * Newest accepted notification; its postTime is the threshold below which later arrivals are
     * dropped.
     */
    private var lastNotification: StatusBarNotification? = null

    /**
     * Installs CallStateRelay only when no listener is set yet, so repeated calls keep the
     * existing listener.
     */
    fun initialize(context: Context) {
        if (callStateListener == null) {
            callStateListener = CallStateRelay(context)
        }
    }

    /**
     * Queues the transition on ioScope instead of running it inline, so callers return at once and
     * the mutex keeps transitions from overlapping. The status checks come first; any other status
     * acts only when a notification is given, as the CALL_ENDED path, and otherwise nothing
     * happens.
     */
    fun postStatusUpdate(
        status: CallState,
        context: Context,
        notification: StatusBarNotification? = null
    ) {
        ioScope.launch {
            mutex.withLock {
                when {
                    status == CallState.INCOMING -> handleIncomingCall(context)
                    status == CallState.ONGOING -> handleOngoingCall(context)
                    status == CallState.ACTIVE -> handleActiveCall(context)
                    notification != null -> handleCallEnded(context, notification)
                }
            }
        }
    }

    /**
     * Polls the notification's remote-view texts every delayMillis until the first text shaped
     * like two digits, colon, two digits equals 00:01. firstOrNull gives null when no text has
     * that shape, and null never equals 00:01, so the loop keeps waiting. It returns early
     * whenever status is already ACTIVE, and a null scope starts no poll.
     */
    private fun repostNotification(
        context: Context,
        notification: StatusBarNotification,
        scope: CoroutineScope?,
        delayMillis: Long
    ) {
        scope?.launch(Dispatchers.IO) {
            if (status == CallState.ACTIVE) {
                return@launch
            }

            var currentTimerValue =
                NotificationFilter.collectRemoteTexts(notification.notification, context)

            while (!currentTimerValue.firstOrNull {
                    Regex("""\d{2}:\d{2}""").matches(
                        it.trim()
                    )
                }.equals("00:01")
            ) {
                val delayTime = delayMillis
                delay(delayTime)

                if (status == CallState.ACTIVE) {
                    return@launch
                }

                currentTimerValue =
                    NotificationFilter.collectRemoteTexts(notification.notification, context)
            }

            // Status is checked again on the main thread, since another transition may have made
            // the call active during the poll; the poll scope is cancelled before the ACTIVE
            // signal is sent.
            withContext(Dispatchers.Main) {
                if (status != CallState.ACTIVE) {
                    this@ZaloCallHandler.scope?.cancel()
                    callStateListener?.initialize()
                }
            }
        }
    }

    /**
     * A repeated INCOMING signal only reloads caller images; the first one sets status and may
     * show the incoming state. Nothing happens when NotchRouter refuses the island.
     */
    private suspend fun handleIncomingCall(context: Context) = withContext(Dispatchers.IO) {
        if (!NotchRouter.canShowIsland(context, CallState.INCOMING)) return@withContext

        if (status == CallState.INCOMING) {
            withContext(Dispatchers.Main) {
                val model = CallNotificationHandler.getModelForApp(MessagingApp.ZALO)
                CallOverlayController.loadCallerImages(
                    context,
                    model,
                    MessagingApp.ZALO,
                    CallState.INCOMING
                )
            }
            return@withContext
        }

        status = CallState.INCOMING
        // The overlay state is updated while unlocked, or always when the lock-screen call setting is on; the
        // status field is set either way.
        if (NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)) {
            CallOverlayController.updateCallState(context, MessagingApp.ZALO, CallState.INCOMING)
        }
    }

    /**
     * A second ACTIVE signal leaves the overlay alone, and a refused island leaves status
     * unchanged.
     */
    private suspend fun handleActiveCall(context: Context) = withContext(Dispatchers.IO) {
        if (!NotchRouter.canShowIsland(context, CallState.ACTIVE)) return@withContext
        if (status == CallState.ACTIVE) return@withContext

        status = CallState.ACTIVE
        CallOverlayController.updateCallState(context, MessagingApp.ZALO, CallState.ACTIVE)
    }

    private suspend fun handleCallEnded(context: Context, notification: StatusBarNotification) {
        // Remember the ended call's notification so its next post is skipped once
        notificationId = notification.id
        // Stops any running timer poll, so it does not go on to mark the ended call active.
        scope?.cancel()

        withContext(Dispatchers.IO) {
            // Set timestamp to current time
            lastCallEndTime = System.currentTimeMillis()

            status = CallState.CALL_ENDED
            CallOverlayController.updateCallState(
                context,
                MessagingApp.ZALO,
                CallState.CALL_ENDED
            )

            // Refresh timestamp once the overlay update has finished
            lastCallEndTime = System.currentTimeMillis()
        }
    }

    /**
     * ONGOING is taken only when status is none of ONGOING, INCOMING or ACTIVE, so it never
     * overrides a ringing or active call; after CALL_ENDED it is accepted.
     */
    private suspend fun handleOngoingCall(context: Context) = withContext(Dispatchers.IO) {
        if (!NotchRouter.canShowIsland(context, CallState.ONGOING)) return@withContext
        if (status == CallState.ONGOING || status == CallState.INCOMING || status == CallState.ACTIVE) return@withContext

        status = CallState.ONGOING
        CallOverlayController.updateCallState(context, MessagingApp.ZALO, CallState.ONGOING)
    }

    /**
     * Id of the last ended call's notification; 0 means none, so a notification with id 0 is never
     * skipped.
     */
    private var notificationId = 0
    /**
     * Scope of the current timer poll, replaced for each new poll and cancelled when a call ends.
     */
    var scope: CoroutineScope? = null
    /**
     * Branches are not exclusive, so one notification may send several signals in turn. The
     * skip-once check returns from the whole method, so a skipped notification also starts no
     * poll. For example, after a call ended at 10000 ms, a chronometer notification at 10600 ms
     * (600 < 1000) signals only if it has a large icon, while one at 11200 ms signals regardless.
     */
    private suspend fun processNotification(notification: StatusBarNotification, context: Context) {
        if (with(NotificationExtensions) { notification.isChronometerShown() }) {
            if (!enabled) return
            if (notificationId == notification.id && notificationId != 0) {
                notificationId = 0
                return
            }
            if (status == CallState.CALL_ENDED && (System.currentTimeMillis() - lastCallEndTime < 1000)) {
                if (notification.notification.largeIcon != null)
                    callStateListener?.initialize()
            } else {
                callStateListener?.initialize()
            }
        }

        if (with(NotificationClassifier) { notification.isIncomingCallSubType() }) {
            if (!enabled) return
            if (notificationId == notification.id && notificationId != 0) {
                notificationId = 0
                return
            }
            callStateListener?.dispatchRemoved(notification)
        }

        if (with(NotificationClassifier) { notification.isInCallSubType() }) {
            if (!enabled) return
            if (notificationId == notification.id && notificationId != 0) {
                notificationId = 0
                return
            }
            if (status == CallState.CALL_ENDED && (System.currentTimeMillis() - lastCallEndTime < 1000)) {
                if (notification.notification.largeIcon != null)
                    callStateListener?.dispatchPosted(notification)
            } else {
                callStateListener?.dispatchPosted(notification)
            }
        }

        if (notification.notification?.actions == null && (notification.notification?.contentView != null || notification.notification?.bigContentView != null)) {
            if (enabled) {
                // A new poll replaces the previous one, so only the latest poll runs.
                scope?.cancel()
                scope = CoroutineScope(Dispatchers.IO)
                repostNotification(context, notification, scope, delayMillis = 1000)
            }
        }
    }

    /**
     * Guards the transitions queued by postStatusUpdate; setEnabledAndProcess does not take it.
     */
    val mutex = Mutex()
    /**
     * Entry point for each Zalo notification. With lastNotification posted at 5000, a notification
     * posted at 4999 is dropped, one at 5000 is dropped when enabled but accepted when disabled,
     * and one at 5001 is accepted. Accepted ones are classified when enabled, or sent as
     * dispatchUpdate, which ends the call, when disabled.
     */
    suspend fun setEnabledAndProcess(
        context: Context,
        notification: StatusBarNotification?,
        isEnabled: Boolean
    ) {
        enabled = isEnabled

        withContext(Dispatchers.IO) {
            if (notification == null) return@withContext

            val currentId = lastNotification?.postTime ?: 0L
            if (notification.postTime < currentId) return@withContext
            if (notification.postTime == currentId && lastNotification != null && isEnabled) return@withContext

            lastNotification = notification

            if (isEnabled) {
                CallNotificationHandler.handleZaloNotification(context, notification)
                processNotification(notification, context)
            }

            if (!isEnabled) {
                callStateListener?.dispatchUpdate(notification)
            }
        }
    }

    /**
     * Holds the queued transitions under its own Job, separate from scope, so cancelling a poll
     * does not cancel them.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Maps callbacks to states: initialize gives ACTIVE, dispatchPosted ONGOING, dispatchRemoved
     * INCOMING and dispatchUpdate CALL_ENDED. Only dispatchPosted and dispatchUpdate pass the
     * notification on, and only the CALL_ENDED path uses it.
     */
    private class CallStateRelay(private val context: Context) : NotificationDispatcher {
        override suspend fun initialize() {
            postStatusUpdate(CallState.ACTIVE, context)
        }

        override suspend fun dispatchPosted(notification: StatusBarNotification) {
            postStatusUpdate(CallState.ONGOING, context, notification)
        }

        override suspend fun dispatchRemoved(notification: StatusBarNotification) {
            postStatusUpdate(CallState.INCOMING, context)
        }

        override suspend fun dispatchUpdate(notification: StatusBarNotification) {
            postStatusUpdate(CallState.CALL_ENDED, context, notification)
        }
    }
}
