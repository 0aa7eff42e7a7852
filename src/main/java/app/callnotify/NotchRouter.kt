package app.callnotify

import android.app.KeyguardManager
import android.content.Context
import android.service.notification.StatusBarNotification
import android.util.Log
import app.callstate.CallNotifier
import app.callstate.CallNotificationHandler
import app.callstate.CallNotificationHandler2
import app.callstate.CallNotificationHandler3
import app.callstate.CallNotificationManager
import app.callstate.CallNotificationManager2
import app.callstate.CallNotificationManager3
import app.callstate.CallNotificationManager4
import app.callstate.CallNotificationProcessor
import app.callstate.CallStateManager
import app.callstate.NotchCallHandler
import app.callstate.NotificationMonitor
import app.model.CallState
import app.notch2.CallOverlayController
import app.notch2.SpeakerDetector
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.NotificationProcessor

object NotchRouter {
    var handler: NotificationProcessor? = null

    // Single worker so notifications are handled one at a time, in order.
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)
    var lastTime = 0L


    // ---------------- ALWAYS handlers ----------------

    private suspend fun processNotificationAlways(notification: StatusBarNotification, context: Context) {
        handleTypeO(notification, context, true)
        handleTypeE(notification, context, true)
        handleTypeQ(notification, context, true)
        handleTypeP(notification, context, true)
        handleTypeM(notification, context, true)
        handleTypeD(notification, context, true)
        handleTypeJ(notification, context, true)
        handleTypeF(notification, context, true)
        handleTypeI(notification, context, true)
        handleTypeL(notification, context, true)
        handleTypeH(notification, context, true)
    }


    // ---------------- ONCE handlers ----------------

    private suspend fun processNotificationOnce(notification: StatusBarNotification, context: Context) {
        handleTypeO(notification, context, false)
        handleTypeE(notification, context, false)
        handleTypeQ(notification, context, false)
        handleTypeP(notification, context, false)
        handleTypeM(notification, context, false)
        handleTypeD(notification, context, false)
        handleTypeJ(notification, context, false)
        handleTypeF(notification, context, false)
        handleTypeI(notification, context, false)
        handleTypeL(notification, context, false)
        handleTypeH(notification, context, false)
    }


    // ---------------- TYPE handlers ----------------

    private suspend fun handleTypeO(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isMessagingCall() }) {
            ensureHandler(context)
            CallNotificationHandler3.ensureListener(context)
            handler?.extractTitle(notification, isAlways)
        }
    }


    private suspend fun handleTypeE(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isFacebookCall() }) {
            ensureHandler(context)
            CallNotifier.initialize(context)
            handler?.extractText(notification, isAlways)
        }
    }


    private suspend fun handleTypeM(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isSnapchatCall() }) {
            ensureHandler(context)
            CallNotificationHandler2.initialize(context)
            handler?.processRemoved(notification, isAlways)
        }
    }


    private suspend fun handleTypeP(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isWhatsAppCall() }) {
            ensureHandler(context)
            CallNotificationManager3.init(context)
            handler?.extractSender(notification, isAlways)
        }
    }


    private suspend fun handleTypeD(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isInstagramCallNotification() }) {
            ensureHandler(context)
            NotificationMonitor.initListener(context)
            handler?.processPosted(notification, isAlways)
        }
    }


    private suspend fun handleTypeJ(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isLineVoipCall() }) {
            ensureHandler(context)
            CallNotificationHandler.initEventHandler(context)
            handler?.extractImage(notification, isAlways)
        }
    }


    private suspend fun handleTypeL(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isViberCall() }) {
            ensureHandler(context)
            CallNotificationProcessor.initCallHandler(context)
            handler?.extractAction(notification, isAlways)
        }
    }


    private suspend fun handleTypeF(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isBotCall() }) {
            ensureHandler(context)
            CallNotificationManager.initHandler(context)
            handler?.extractAvatar(notification, isAlways)
        }
    }


    private suspend fun handleTypeI(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isImoCall() }) {
            ensureHandler(context)
            CallNotificationManager2.initHandler(context)
            handler?.extractTimestamp(notification, isAlways)
        }
    }


    private suspend fun handleTypeH(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isTachyonCall() }) {
            ensureHandler(context)
            CallStateManager.initialize(context)
            handler?.extractConversation(notification, isAlways)
        }
    }


    private suspend fun handleTypeQ(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isZaloCall() }) {
            ensureHandler(context)
            CallNotificationManager4.initialize(context)
            handler?.extractReplyAction(notification, isAlways)
        }
    }


    // Speaker / filtered notifications
    suspend fun handleFiltered(notification: StatusBarNotification, context: Context) {
        if (with(SpeakerDetector) { notification.isCallNotification() }) {
            // Speaker-style call notifications are forwarded here unless they come from a package
            // the classifier treats as messaging.
            if (!NotificationClassifier.isMessagingPackageName(notification.packageName)) {
                NotchCallHandler.onNotificationPosted(notification, context)
            }
        }
    }


    // ---------------- Handler wiring ----------------

    private fun ensureHandler(context: Context) {

        // The processor is built only once. Its methods capture the context from the first call,
        // and later calls reuse it even when given a different context.
        if (handler == null) {

            handler = object : NotificationProcessor {

                override suspend fun processPosted(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    NotificationMonitor.postNotificationAsync(context, notification, isAlways)
                }

                override suspend fun processRemoved(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationHandler2.handleCallNotification(context, notification, isAlways)
                }

                override suspend fun extractSender(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationManager3.handleNotificationPosted(context, notification, isAlways)
                }

                override suspend fun extractText(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotifier.dispatchNotification(context, notification, isAlways)
                }

                override suspend fun extractTitle(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationHandler3.processNotification(context, notification, isAlways)
                }

                override suspend fun extractConversation(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallStateManager.updateNotificationOnIo(context, notification, isAlways)
                }

                override suspend fun extractImage(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationHandler.handleCallEvent(context, notification, isAlways)
                }

                override suspend fun extractAvatar(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationManager.handleCallEvent(context, notification, isAlways)
                }

                override suspend fun extractTimestamp(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationManager2.handleNotification(context, notification, isAlways)
                }

                override suspend fun extractAction(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationProcessor.processViberNotification(context, notification, isAlways)
                }

                override suspend fun extractReplyAction(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    CallNotificationManager4.setEnabledAndProcess(context, notification, isAlways)
                }
            }
        }
    }


    // ---------------- Helpers ----------------

    fun isKeyguardLocked(context: Context): Boolean {
        // If getSystemService returns null, this treats the device as unlocked.
        val km = context.getSystemService(KeyguardManager::class.java)
        return km?.inKeyguardRestrictedInputMode() ?: false
    }


    fun postNotificationAsync(
        notification: StatusBarNotification,
        context: Context,
        isAlways: Boolean
    ) {

        // Each call builds a new scope on the shared single-thread dispatcher, so launches from
        // separate posts still run one after another in call order. Nothing keeps or cancels these
        // scopes, and a throw inside the block is logged by the catch below.
        CoroutineScope(dispatcher).launch {

            try {

                val isCallEnabled = AppPreferences.loadIslandEnabled(context)

                // Only "always" posts stamp lastTime. "Once" posts leave it at the last "always"
                // time, or at 0 if none has arrived yet.
                if (isAlways) {
                    lastTime = System.currentTimeMillis()
                }

                // pendingFlag and dialedFlag are read from preferences only while null. Once set
                // they are never re-read here, so a later preference change has no effect until
                // something else clears them.
                if (CallOverlayController.pendingFlag == null) {
                    CallOverlayController.pendingFlag =
                        AppPreferences.loadCallEnabled(context)
                }
                val isPendingEnabled = CallOverlayController.pendingFlag == true

                if (CallOverlayController.dialedFlag == null) {
                    CallOverlayController.dialedFlag =
                        NotchPreferences.isVoipCallEnabled(context)
                }

                // An "always" post runs the full chain only when the island is enabled and
                // dialedFlag is true. A "once" post runs its chain with no check on either
                // preference.
                if (
                    isCallEnabled &&
                    CallOverlayController.dialedFlag == true &&
                    isAlways
                ) {
                    processNotificationAlways(notification, context)

                } else if (!isAlways) {
                    processNotificationOnce(notification, context)
                }

                // This check is independent of the branch above. An "always" post can skip the
                // full chain yet still reach handleFiltered when pendingFlag is true.
                if (
                    isCallEnabled &&
                    isPendingEnabled &&
                    isAlways
                ) {
                    handleFiltered(notification, context)
                }

            } catch (e: Exception) {
                Log.w("NotchRouter", "Failed to process notification from ${notification.packageName}", e)
            }
        }
    }


    /**
     * The island shows only when VoIP calls are enabled, the accessibility service is enabled, and
     * an active node exists. It also needs at least one feature or config flag, and no game block
     * for this call state.
     */
    fun canShowIsland(context: Context, callStatus: CallState): Boolean {
        val hasFeatures = NotchPreferences.isVoipCallEnabled(context)
        // The first value counts a limited premium as a config flag. The second comes only from
        // isExtensionActive. Either one is enough for the check below.
        val (isAnyFeatureConfigEnabled, isAnyFeatureEnabled) = Pair(
            AppSettings.isAnyFeatureEnabled(context) || NotchPreferences.isLimitedPremiumActive(context),
            NotchPreferences.hasPremiumAccess(context)
        )

        val isAccessibilityServiceEnabled = MyAccesibilityService.holder.isRunning()

        val hasActiveNode = MyAccesibilityService.holder.activeNode() != null

        // A game blocks the island only while the accessibility service is connected and the
        // matching show-during-game setting is off. Incoming calls use one setting, and ongoing or
        // active calls use the other. Other states never block.
        val isWatchingGame = when (callStatus) {
            CallState.INCOMING -> !NotchPreferences.isShowIncomingCallDuringGame(context) && MyAccesibilityService.holder.isConnected()
            CallState.ONGOING, CallState.ACTIVE -> !NotchPreferences.isShowOngoingCallDuringGame(context) && MyAccesibilityService.holder.isConnected()
            else -> {
                false
            }

        }
        return (
                hasFeatures && isAccessibilityServiceEnabled && (isAnyFeatureEnabled || isAnyFeatureConfigEnabled) && (hasActiveNode) && (!isWatchingGame)
                )
    }
}
