/*
 * Routes posted status bar notifications to per-app call handlers that drive the notch/island call
 * overlay, and decides whether that overlay may be shown. postNotificationAsync is the entry
 * point: it runs each post on a one-at-a-time IO dispatcher, reads the enable flags (caching two
 * of them in CallOverlayController), then runs either the always or the once chain. Each chain
 * asks NotificationClassifier about every supported app and, on a match, lazily builds the shared
 * NotificationProcessor, initializes that app's handler and forwards the notification.
 * handleFiltered separately sends speaker-detected call notifications from non-messaging packages
 * to NotchCallHandler, while canShowIsland combines preferences with accessibility-service state.
 */
package app.callnotify

import android.app.KeyguardManager
import android.content.Context
import android.service.notification.StatusBarNotification
import android.util.Log
import app.callstate.FacebookCallHandler
import app.callstate.LineCallHandler
import app.callstate.SnapchatCallHandler
import app.callstate.TelegramCallHandler
import app.callstate.BotimCallHandler
import app.callstate.ImoCallHandler
import app.callstate.WhatsAppCallHandler
import app.callstate.ZaloCallHandler
import app.callstate.ViberCallHandler
import app.callstate.GoogleMeetCallHandler
import app.callstate.NotchCallHandler
import app.callstate.InstagramCallHandler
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
    /**
     * Null until the first matching notification; ensureHandler only fills it when it is null, so
     * a processor assigned from elsewhere is kept and used by every handle function.
     */
    var handler: NotificationProcessor? = null

    // Single worker so notifications are handled one at a time, in order.
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Set to the wall-clock millis when an always-mode post starts running on the dispatcher, not
     * when postNotificationAsync was called, and never set for once-mode posts.
     */
    var lastTime = 0L


    // ---------------- ALWAYS handlers ----------------

    private suspend fun processNotificationAlways(notification: StatusBarNotification, context: Context) {
        // The checks do not stop at the first match, so a notification that several classifiers
        // accept is forwarded to each matching app handler, in this order.
        handleTelegramCall(notification, context, true)
        handleFacebookCall(notification, context, true)
        handleZaloCall(notification, context, true)
        handleWhatsAppCall(notification, context, true)
        handleSnapchatCall(notification, context, true)
        handleInstagramCall(notification, context, true)
        handleLineCall(notification, context, true)
        handleBotimCall(notification, context, true)
        handleImoCall(notification, context, true)
        handleViberCall(notification, context, true)
        handleGoogleMeetCall(notification, context, true)
    }


    // ---------------- ONCE handlers ----------------

    private suspend fun processNotificationOnce(notification: StatusBarNotification, context: Context) {
        // Same chain with isAlways false; postNotificationAsync reaches it for every non-always
        // post, without checking any enable flag.
        handleTelegramCall(notification, context, false)
        handleFacebookCall(notification, context, false)
        handleZaloCall(notification, context, false)
        handleWhatsAppCall(notification, context, false)
        handleSnapchatCall(notification, context, false)
        handleInstagramCall(notification, context, false)
        handleLineCall(notification, context, false)
        handleBotimCall(notification, context, false)
        handleImoCall(notification, context, false)
        handleViberCall(notification, context, false)
        handleGoogleMeetCall(notification, context, false)
    }


    // ---------------- TYPE handlers ----------------

    private suspend fun handleTelegramCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        // Every handle function follows one order: classify, make sure the processor exists, run
        // the app handler's setup, then forward, so setup always happens before the processor call
        // on each match.
        if (with(NotificationClassifier) { notification.isTelegramCall() }) {
            ensureHandler(context)
            TelegramCallHandler.ensureListener(context)
            // The safe call skips forwarding quietly if handler is null at this point.
            handler?.processTelegramCall(notification, isAlways)
        }
    }


    private suspend fun handleFacebookCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isFacebookCall() }) {
            ensureHandler(context)
            FacebookCallHandler.initialize(context)
            handler?.processFacebookCall(notification, isAlways)
        }
    }


    private suspend fun handleSnapchatCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isSnapchatCall() }) {
            ensureHandler(context)
            SnapchatCallHandler.initialize(context)
            handler?.processSnapchatCall(notification, isAlways)
        }
    }


    private suspend fun handleWhatsAppCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isWhatsAppCall() }) {
            ensureHandler(context)
            WhatsAppCallHandler.init(context)
            handler?.processWhatsAppCall(notification, isAlways)
        }
    }


    private suspend fun handleInstagramCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isInstagramCallNotification() }) {
            ensureHandler(context)
            InstagramCallHandler.initListener(context)
            handler?.processInstagramCall(notification, isAlways)
        }
    }


    private suspend fun handleLineCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isLineVoipCall() }) {
            ensureHandler(context)
            LineCallHandler.initEventHandler(context)
            handler?.processLineCall(notification, isAlways)
        }
    }


    private suspend fun handleViberCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isViberCall() }) {
            ensureHandler(context)
            ViberCallHandler.initCallHandler(context)
            handler?.processViberCall(notification, isAlways)
        }
    }


    private suspend fun handleBotimCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isBotCall() }) {
            ensureHandler(context)
            BotimCallHandler.initHandler(context)
            handler?.processBotimCall(notification, isAlways)
        }
    }


    private suspend fun handleImoCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isImoCall() }) {
            ensureHandler(context)
            ImoCallHandler.initHandler(context)
            handler?.processImoCall(notification, isAlways)
        }
    }


    private suspend fun handleGoogleMeetCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isTachyonCall() }) {
            ensureHandler(context)
            GoogleMeetCallHandler.initialize(context)
            handler?.processGoogleMeetCall(notification, isAlways)
        }
    }


    private suspend fun handleZaloCall(notification: StatusBarNotification, context: Context, isAlways: Boolean) {
        if (with(NotificationClassifier) { notification.isZaloCall() }) {
            ensureHandler(context)
            ZaloCallHandler.initialize(context)
            handler?.processZaloCall(notification, isAlways)
        }
    }


    // Speaker / filtered notifications
    suspend fun handleFiltered(notification: StatusBarNotification, context: Context) {
        // Both gates must pass: SpeakerDetector has to see a call notification, and packages
        // NotificationClassifier reports as messaging apps are then dropped, so only other
        // packages reach NotchCallHandler.
        if (with(SpeakerDetector) { notification.isCallNotification() }) {
            if (!NotificationClassifier.isMessagingPackageName(notification.packageName)) {
                NotchCallHandler.onNotificationPosted(notification, context)
            }
        }
    }


    // ---------------- Handler wiring ----------------

    private fun ensureHandler(context: Context) {

        // This check is not locked, but within this file it is only reached from the chains, which
        // run on the single-parallelism dispatcher, so two processors are not built at once from
        // here.
        if (handler == null) {

            // The object captures the context passed on the first match; later calls with a
            // different context still forward that first one to every app handler.
            handler = object : NotificationProcessor {

                // Each override only forwards the notification and isAlways to one app handler's
                // own entry point, pairing each process method with the handler set up by the
                // matching handle function.
                override suspend fun processInstagramCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    InstagramCallHandler.postNotificationAsync(context, notification, isAlways)
                }

                override suspend fun processSnapchatCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    SnapchatCallHandler.handleCallNotification(context, notification, isAlways)
                }

                override suspend fun processWhatsAppCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    WhatsAppCallHandler.handleNotificationPosted(context, notification, isAlways)
                }

                override suspend fun processFacebookCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    FacebookCallHandler.dispatchNotification(context, notification, isAlways)
                }

                override suspend fun processTelegramCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    TelegramCallHandler.processNotification(context, notification, isAlways)
                }

                override suspend fun processGoogleMeetCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    GoogleMeetCallHandler.updateNotificationOnIo(context, notification, isAlways)
                }

                override suspend fun processLineCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    LineCallHandler.handleCallEvent(context, notification, isAlways)
                }

                override suspend fun processBotimCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    BotimCallHandler.handleCallEvent(context, notification, isAlways)
                }

                override suspend fun processImoCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    ImoCallHandler.handleNotification(context, notification, isAlways)
                }

                override suspend fun processViberCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    ViberCallHandler.processViberNotification(context, notification, isAlways)
                }

                override suspend fun processZaloCall(
                    notification: StatusBarNotification,
                    isAlways: Boolean
                ) {
                    ZaloCallHandler.setEnabledAndProcess(context, notification, isAlways)
                }
            }
        }
    }


    // ---------------- Helpers ----------------

    fun isKeyguardLocked(context: Context): Boolean {
        val km = context.getSystemService(KeyguardManager::class.java)
        // Returns false when the KeyguardManager service cannot be obtained.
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

                // Read from preferences on every post, unlike the two flags below, which are
                // cached after their first load.
                val isCallEnabled = AppPreferences.loadIslandEnabled(context)

                if (isAlways) {
                    lastTime = System.currentTimeMillis()
                }

                // Loaded once and kept in CallOverlayController, so a later preference change is
                // not seen here until pendingFlag is set back to null.
                if (CallOverlayController.pendingFlag == null) {
                    CallOverlayController.pendingFlag =
                        AppPreferences.loadCallEnabled(context)
                }
                // Comparing with true turns a null or false flag into false.
                val isPendingEnabled = CallOverlayController.pendingFlag == true

                // Cached the same way as pendingFlag; it gates only the always chain, not the
                // filtered path.
                if (CallOverlayController.dialedFlag == null) {
                    CallOverlayController.dialedFlag =
                        NotchPreferences.isVoipCallEnabled(context)
                }

                // Worked cases: isAlways true with the island enabled and dialedFlag true runs the
                // always chain; isAlways true with either flag off runs neither chain; isAlways
                // false runs the once chain whatever the flags are.
                if (
                    isCallEnabled &&
                    CallOverlayController.dialedFlag == true &&
                    isAlways
                ) {
                    processNotificationAlways(notification, context)

                } else if (!isAlways) {
                    processNotificationOnce(notification, context)
                }

                // Checked independently of the branch above, so one always post with the island
                // and pendingFlag enabled can go through both the always chain and handleFiltered.
                if (
                    isCallEnabled &&
                    isPendingEnabled &&
                    isAlways
                ) {
                    handleFiltered(notification, context)
                }

            } catch (e: Exception) {
                // Any exception from the preference reads or the handlers ends only this post's
                // coroutine and is logged with the package name; later posts on the dispatcher
                // still run.
                Log.w("NotchRouter", "Failed to process notification from ${notification.packageName}", e)
            }
        }
    }


    fun canShowIsland(context: Context, callStatus: CallState): Boolean {
        val hasFeatures = NotchPreferences.isVoipCallEnabled(context)
        // The first value is true if AppSettings reports any enabled feature or limited premium is
        // active; the second is premium access. The return ORs the two, so either is enough.
        val (isAnyFeatureConfigEnabled, isAnyFeatureEnabled) = Pair(
            AppSettings.isAnyFeatureEnabled(context) || NotchPreferences.isLimitedPremiumActive(context),
            NotchPreferences.hasPremiumAccess(context)
        )

        // The island requires the accessibility service to be running and to report an active
        // node; either missing makes the result false.
        val isAccessibilityServiceEnabled = MyAccesibilityService.holder.isRunning()

        val hasActiveNode = MyAccesibilityService.holder.activeNode() != null

        // Only INCOMING, ONGOING and ACTIVE can block during a game, and only while the service is
        // connected. For example, INCOMING with show-incoming-during-game switched off and a
        // connected service gives true, so canShowIsland returns false.
        val isWatchingGame = when (callStatus) {
            CallState.INCOMING -> !NotchPreferences.isShowIncomingCallDuringGame(context) && MyAccesibilityService.holder.isConnected()
            CallState.ONGOING, CallState.ACTIVE -> !NotchPreferences.isShowOngoingCallDuringGame(context) && MyAccesibilityService.holder.isConnected()
            else -> {
                false
            }

        }
        // All five conditions must hold: the VoIP setting, a running service, some feature or
        // premium access, an active node and no game block.
        return (
                hasFeatures && isAccessibilityServiceEnabled && (isAnyFeatureEnabled || isAnyFeatureConfigEnabled) && (hasActiveNode) && (!isWatchingGame)
                )
    }
}
