/*
 * Marks the call as incoming, then stops unless the lock-screen, game, call-enabled and
 * Android-version checks all allow showing it. When they pass, it works on the main thread: it
 * clears the old summary, shows the system call view, shows the caller overlay when a number is
 * known and enters the incoming state. Afterwards it sets the overlay flags and asks for a delayed
 * wake lock.
 */
package app.callstate

import android.content.Context
import android.os.Build
import app.callnotify.NotchRouter
import app.model.CallState
import app.notch2.AodHelper
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.FloatingCallScreeningService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ==================== INCOMING CALL ====================

internal suspend fun incomingCallAction(context: Context) {
    // This is set before any early return, so ongoingCallAction turns the call into ACTIVE and
    // endCallAction saves it as "Missed Call" even when nothing was shown.
    NotchCallHandler.callState = CallState.INCOMING

    // The call is shown when the lock-screen option is on or the keyguard is not locked; a locked
    // screen with the option off hides it.
    val showCall = NotchPreferences.isShowIncomingCallOnLockScreen(context) || !NotchRouter.isKeyguardLocked(context)

    // A game in the foreground blocks the overlay, but only while showing calls during games is
    // turned off.
    val isFullScreen = if (!NotchPreferences.isShowIncomingCallDuringGame(context)) {
        MyAccesibilityService.HourlyWorkCoroutine.isGameInForeground()
    } else {
        false
    }

    if (!showCall || isFullScreen) {
        return
    }

    if (!AppPreferences.instance.loadCallEnabled(context)) return
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return

    CallOverlayController.setCallStartTime(0L)

    withContext(Dispatchers.Main) {
        CallOverlayController.clearCallSummary()
        NotchLayoutHolder.showSystemCall(context)

        if (!FloatingCallScreeningService.callerNumber.isNullOrEmpty()) {
            showCallerOverlay(context)
        }

        CallOverlayController.handleCallState(context, "incoming call")
    }

    CallOverlayController.setOutgoing(true)
    CallOverlayController.setCallActiveFlag(false)
    CallOverlayController.setSummaryVisible(true)
    CallOverlayController.setCallEnded(false)

    AodHelper.acquireWakeLockAfterDelay()
}
