package app.notch2

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.View
import app.callnotify.CallNotificationHandler
import app.model.CallState
import app.model.MessagingApp
import app.recorder.AppPreferences
import callhistory.CallDao
import com.zentenix.notchscreenviex.Models.VoIPCallNotificationModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.service.CallEndSummaryScreen
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * State and entry points of the call island: the VoIP session in view, the phone-call flags the
 * call actions set, the elapsed-time ticker and the end-of-call summary.
 */
object CallOverlayController {

    // ---------------- Session ----------------

    private var currentApp: MessagingApp? = null
    private var callState: CallState? = null
    private var currentModel: VoIPCallNotificationModel? = null

    // Ringer mode read at service start; -2 means none was read.
    @JvmField var state = -2
    @JvmField var monitorEnabled = false

    @JvmField var audioManager: AudioManager? = null
    @JvmField var telephonyManager: TelephonyManager? = null
    @JvmField var callDatabase: CallDatabase? = null
    @JvmField var callRouter: CallDao? = null

    // Call-enabled and VoIP-enabled preferences, cached while non-null; the preference setters
    // clear or replace them.
    @JvmField var pendingFlag: Boolean? = null
    @JvmField var dialedFlag: Boolean? = null

    // ---------------- Phone-call flags ----------------

    @JvmField var isLongPressed = false
    @JvmField var isIncomingCall = false
    @JvmField var isOutgoingCall = false
    @JvmField var isCallActive = false
    @JvmField var callEnded = false
    @JvmField var isEndPending = false
    @JvmField var isSummaryVisible = false
    @JvmField var isSummaryShown = false
    @JvmField var holdKey: String? = null
    @JvmField var lastCallerName: String? = ""
    @JvmField var lastCallDetail: String? = ""
    @JvmField var callStartTime = 0L
    @JvmField var statusText: String? = ""
    @JvmField var subStatusText: String? = ""
    @JvmField var isDeclined = false
    @JvmField var initialized = false
    @JvmField var mode = 0
    @JvmField var fallbackRetryCount = 0
    @JvmField var isInForeground = false
    @JvmField var pendingRetryTimestamp = 0L
    @JvmField var isPending = false
    private var speakerOn = false

    // The call-start timeout posted by the start action.
    @JvmField var uiHandler: Handler? = null
    @JvmField var timeoutRunnable: Runnable? = null

    // Posted again after a speaker change, so the island hides on its own.
    @JvmField var autoHideHandler: Handler? = null
    @JvmField var autoHideRunnable: Runnable? = null

    // ---------------- Timers ----------------

    // Seconds counted by the wave-layout timer.
    private var waveState = 0
    // Ticks counted by the elapsed-time ticker, and the realtime the ticker started at.
    private var elapsedTime = 0L
    private var pendingTime = 0L
    @JvmField var duration = 0L
    private var timerHandler: Handler? = null

    fun getCurrentApp(): MessagingApp? = currentApp

    fun setCurrentApp(app: MessagingApp?) {
        currentApp = app
    }

    fun setCallState(state: CallState?) {
        callState = state
    }

    fun getAudioManager(): AudioManager? = audioManager

    fun setAudioManager(manager: AudioManager?) {
        audioManager = manager
    }

    fun setDefaultState(ringerMode: Int) {
        state = ringerMode
    }

    fun setMonitorEnabled(enabled: Boolean) {
        monitorEnabled = enabled
    }

    fun setPendingFlag(value: Boolean?) {
        pendingFlag = value
    }

    fun setDialedFlag(value: Boolean?) {
        dialedFlag = value
    }

    fun setLongPressed(pressed: Boolean) {
        isLongPressed = pressed
    }

    fun setIncoming(incoming: Boolean) {
        isIncomingCall = incoming
    }

    fun setOutgoing(outgoing: Boolean) {
        isOutgoingCall = outgoing
    }

    fun setCallActiveFlag(active: Boolean) {
        isCallActive = active
    }

    fun isActive(): Boolean = isCallActive

    fun isHoldRequested(): Boolean = holdKey != null

    fun setCallEnded(ended: Boolean) {
        callEnded = ended
    }

    fun setEndPending(pending: Boolean) {
        isEndPending = pending
    }

    fun setSummaryVisible(visible: Boolean) {
        isSummaryVisible = visible
    }

    fun setSummaryShown(shown: Boolean) {
        isSummaryShown = shown
    }

    fun setCallStartTime(time: Long) {
        callStartTime = time
    }

    fun setLastCallerName(name: String?) {
        lastCallerName = name
    }

    fun setLastCallDetail(detail: String?) {
        lastCallDetail = detail
    }

    fun isSpeakerOn(): Boolean = speakerOn

    fun setSpeakerOn(on: Boolean) {
        speakerOn = on
    }

    fun getAutoHideRunnable(): Runnable? = autoHideRunnable

    fun getAutoHideHandler(): Handler? = autoHideHandler

    fun getWaveState(): Int = waveState

    fun setWaveState(seconds: Int) {
        waveState = seconds
    }

    fun getElapsedTime(): Long = elapsedTime

    fun setElapsedTime(ticks: Long) {
        elapsedTime = ticks
    }

    fun getPendingTime(): Long = pendingTime

    fun setCallDuration(ticks: Long) {
        duration = ticks
    }

    fun getTimerHandler(): Handler? = timerHandler

    // ---------------- VoIP calls ----------------

    /** Routes a VoIP call event of [app] through the call state handler on the main thread; an ended call resets its session. */
    suspend fun updateCallState(context: Context?, app: MessagingApp?, state: CallState?) {
        withContext(Dispatchers.Main) { callStateHandler(context, state == CallState.CALL_ENDED, app, state) }
    }

    /** Same routing as a state update, for the call already in session. */
    suspend fun refreshCallState(app: MessagingApp?, context: Context?) {
        callStateHandler(context, false, app, callState)
    }

    /**
     * Makes [model] the call in view: its caller becomes the summary's caller, and the
     * other-call notch is loaded for it.
     */
    fun bindCallView(context: Context?, model: VoIPCallNotificationModel?, app: MessagingApp?) {
        if (model == null) return
        currentModel = model
        model.name?.let { lastCallerName = it }
        NotchLayoutHolder.loadOtherCallNotch(context)
    }

    /**
     * Binds the model of a call whose images have just been read; an ended call has nothing left
     * to show.
     */
    fun loadCallerImages(context: Context?, model: VoIPCallNotificationModel?, app: MessagingApp?, state: CallState?) {
        if (state == CallState.CALL_ENDED) return
        bindCallView(context, model, app)
    }

    suspend fun startIncomingCall(context: Context?, app: MessagingApp?) {
        if (context == null || app == null) return
        isIncomingCall = true
        HandleIncomingCallTask(app, context, CallNotificationHandler.getModelForApp(app))
    }

    suspend fun startOngoingCall(context: Context?, app: MessagingApp?) {
        isIncomingCall = false
        isCallActive = true
        NotchLayoutHolder.loadOngoingOtherCall(context)
        scheduleTimerTick()
        CallSessionManager.showBigCall()
    }

    /** An outgoing call shows the ongoing layout; [ringing] keeps the timer from starting. */
    suspend fun startOutgoingCall(context: Context?, ringing: Boolean, app: MessagingApp?) {
        isOutgoingCall = true
        NotchLayoutHolder.loadOngoingOtherCall(context)
        if (!ringing) scheduleTimerTick()
        CallSessionManager.showBigCall()
    }

    /**
     * Ends the VoIP session of [app]: the ticker stops and, with [showSummary], the end-of-call
     * summary opens.
     */
    fun endCallSession(showSummary: Boolean, app: MessagingApp?, context: Context?) {
        if (app != null && app != currentApp) return
        handleCallEnded(context, false)
        NotchLayoutHolder.flexWrapper?.visibility = View.GONE
        PanelVisibilityController.hideFlexWrapperPanel(true)
        PanelVisibilityController.hideNotchCallPanel(true)
        PanelVisibilityController.hideServiceView()
        currentApp = null
        callState = CallState.CALL_ENDED
        if (showSummary) sendCallSummary()
    }

    // ---------------- Phone calls ----------------

    /**
     * Records the label of the call step the call actions report and, while the call island is
     * on, shows the step: an incoming call opens the call panel (caller, answer, end) alone, an
     * ongoing call keeps it without the answer button and adds the running time under it. The
     * end closes them through closeCallPanels.
     */
    fun handleCallState(context: Context?, label: String) {
        lastCallDetail = label
        if (label == "end call" || !AppPreferences.instance.loadCallEnabled(context)) return
        val ongoing = label == "ongoing call"
        if (audioManager == null) audioManager = context?.getSystemService(AudioManager::class.java)
        PanelVisibilityController.hidePanels()
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        PanelVisibilityController.showNotchRlCallPanel()
        NotchLayoutHolder.notch_rl_call?.findViewById<View>(R.id.buttonReceiveCall)?.visibility = if (ongoing) View.GONE else View.VISIBLE
        NotchLayoutHolder.notifContentLayout?.visibility = if (ongoing) View.VISIBLE else View.GONE
        if (ongoing) PanelVisibilityController.showNotificationContentPanel()
    }

    /** The phone call ended: the call panel and the running-time panel close. */
    fun closeCallPanels() {
        NotchLayoutHolder.notifContentLayout?.visibility = View.GONE
        PanelVisibilityController.hideNotchRlCallPanel(force = true)
        PanelVisibilityController.hideNotificationContentPanel(true)
        PanelVisibilityController.hideServiceView()
    }

    /** Starts the elapsed-time ticker from zero on the main looper. */
    fun scheduleTimerTick() {
        timerHandler?.removeCallbacksAndMessages(null)
        elapsedTime = 0L
        pendingTime = SystemClock.elapsedRealtime()
        timerHandler = Handler(Looper.getMainLooper())
        timerHandler?.post(ElapsedTimeTicker())
    }

    /**
     * Stops the ticker. When the call ends for good ([restarting] false) the start time is
     * cleared; a restart keeps it for the ticker that follows.
     */
    fun handleCallEnded(context: Context?, restarting: Boolean) {
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
        if (!restarting) {
            pendingTime = 0L
            waveState = 0
        }
    }

    /** Ends the call island; an answered call ([ended] false) leaves the call flags set. */
    fun endCall(context: Context?, ended: Boolean) {
        timeoutRunnable?.let { uiHandler?.removeCallbacks(it) }
        if (ended) {
            callEnded = true
            isCallActive = false
            handleCallEnded(context, false)
        }
        PanelVisibilityController.hideNotchRlCallPanel(isCancel = ended, force = true)
    }

    /** Clears the call flags; with [hideViews] the call panel is hidden as well. */
    fun clearCallState(hideViews: Boolean) {
        isIncomingCall = false
        isOutgoingCall = false
        isCallActive = false
        isEndPending = false
        if (hideViews) PanelVisibilityController.hideNotchRlCallPanel(force = true)
    }

    fun clearCallSummary() {
        isSummaryVisible = false
        isSummaryShown = false
    }

    /** Opens the end-of-call summary for the caller [name] and [number] and the counted duration. */
    fun sendCallSummary(name: String? = lastCallerName, number: String? = null) {
        val context = NotchLayoutHolder.notchView?.context ?: return
        val intent = CallEndSummaryScreen.createIntent(
            context, name ?: "", number, duration
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            isSummaryVisible = true
        } catch (e: Exception) {
        }
    }

    /** Opens the summary for a stored call; [duration] is the formatted call length. */
    fun showCallSummary(context: Context, name: String?, number: String?, duration: String?) {
        val intent = CallEndSummaryScreen.createIntentWithDuration(
            context, name ?: "", number, duration ?: "00:00"
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            isSummaryVisible = true
        } catch (e: Exception) {
        }
    }

    fun showCallSummary(visible: Boolean) {
        isSummaryVisible = visible
    }

    /** Hides the call panel and clears the call flags; [force] hides it even when not shown. */
    fun resetCallOverlay(force: Boolean) {
        clearCallState(false)
        handleCallEnded(null, false)
        PanelVisibilityController.hideNotchRlCallPanel(force = force)
    }
}
