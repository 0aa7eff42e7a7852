package app.callstate

import android.content.Context
import android.os.SystemClock
import android.view.View
import app.notch2.NotificationFilter
import app.model.CallState
import app.notch2.CallNotchController
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.NotificationTimer
import app.notch2.SaveCallRecordTask
import app.notch2.SpeakerNotifier
import app.recorder.StringResolver
import app.recorder.SystemSettingsHelper
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.FloatingCallScreeningService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ==================== END CALL ====================

internal suspend fun endCallAction(context: Context) {
    // The ended call is saved to the call history before its state is cleared below; an idle
    // report with no call in progress (e.g. on listener registration) saves nothing.
    val status = when (NotchCallHandler.callState) {
        CallState.INCOMING -> "Missed Call"
        CallState.ACTIVE -> "Incoming"
        CallState.ONGOING -> "Outgoing"
        else -> null
    }
    // A ring without a number, and a caller who is no contact (no name, or the number as name), are
    // "Unknown", which the history and the summary show as such. The caller overlay, which the
    // call island's switch may skip, gives the name; else the contacts give it.
    val number = FloatingCallScreeningService.callerNumber.takeUnless { it.isNullOrEmpty() } ?: "Unknown"
    val name = (FloatingCallScreeningService.callerName.takeUnless { it.isNullOrEmpty() } ?: SystemSettingsHelper.getContactNameByPhone(context, FloatingCallScreeningService.callerNumber))
        .takeUnless { it.isNullOrEmpty() || it == number } ?: "Unknown"
    if (status != null) {
        SaveCallRecordTask(status, number, name,
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date()),
            if (status == "Missed Call") "0:00" else NotificationTimer.formatDuration(CallOverlayController.duration * 1000L))
    }
    // State flags are cleared before the UI work so later callbacks see the call as ended.
    CallNotchController.reset()
    NotchCallHandler.callState = CallState.CALL_ENDED
    NotchCallHandler.processing = false
    NotchCallHandler.handled = false
    NotchCallHandler.enabled = false
    NotchCallHandler.setOnTitleListener(null)
    NotchCallHandler.cancelJob()

    // View visibility and handler callbacks are touched here, so this block runs on the main
    // thread.
    withContext(Dispatchers.Main) {
        CallOverlayController.handleCallState(context, "end call")
        CallOverlayController.handleCallEnded(context, false)

        val notifLayout = NotchLayoutHolder.notifContentLayout
        if (notifLayout == null || notifLayout.visibility != View.VISIBLE) {
            val now = SystemClock.elapsedRealtime()
            // The summary is cleared only when more than 2500 ms have passed since callStartTime;
            // a call started at 10000 ms ending at 11000 ms keeps it.
            if (now - CallOverlayController.callStartTime > 2500L) {
                CallOverlayController.clearCallSummary()
            }
        }

        // Send call summary if notch is visible
        val notchVisible = NotchLayoutHolder.notch_bottom_layout?.visibility == View.VISIBLE
                || NotchLayoutHolder.notifContentLayout?.visibility == View.VISIBLE
        if (notchVisible && NotchLayoutHolder.notifStateCode != 0) {
            val now = SystemClock.elapsedRealtime()
            // With a visible notch and nonzero notifStateCode, the summary is sent once over 1500
            // ms have passed since callStartTime.
            if (now - CallOverlayController.callStartTime > 1500L) {
                CallOverlayController.sendCallSummary(name, number)
            }
        }
        CallOverlayController.closeCallPanels()

        // Clear notification filter tag
        if (NotchLayoutHolder.notch_bottom_layout?.visibility != View.VISIBLE) {
            NotificationFilter.lastTag = ""
        }

        SpeakerNotifier.reset()

        CallOverlayController.setSpeakerOn(false)
        CallOverlayController.autoHideRunnable?.let {
            CallOverlayController.autoHideHandler?.removeCallbacks(it)
        }

        // The status text goes back to the incoming-call string for the next call.
        val incomingText = StringResolver.getString(context, R.string.incoming_call)
        showCallStatus(incomingText)
    }

    NotificationFilter.serviceBound = false
    CallOverlayController.setCallEnded(false)
    CallOverlayController.setCallActiveFlag(false)
    CallOverlayController.setSummaryVisible(false)

    // Failures while clearing screening and caller state are swallowed, so endCallAction still
    // returns normally.
    try {
        FloatingCallScreeningService.screening = false
        FloatingCallScreeningService.callerNumber = null
        FloatingCallScreeningService.callerName = ""
        CallOverlayController.setCallDuration(0L)
        CallOverlayController.setLastCallDetail(null)
        CallOverlayController.setLastCallerName("")
    } catch (ignored: Exception) {
    }
}

// The call status line. The elapsed-time ticker writes the running time there during a call.
private fun showCallStatus(text: String) {
    NotchLayoutHolder.getNotchSubtitleText()?.text = text
}
