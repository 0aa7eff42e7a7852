/*
 * Moves the call to ACTIVE when it follows a ring or an active call, and otherwise to ONGOING.
 * Unless a game hides it, it then binds the ongoing-call layout. If neither the notification nor
 * the flex panel is visible and over 1.5 s have passed since callStartTime, it marks the call
 * active. An answered call then gets its UI refreshed, while a dialled call clears the summary and
 * enters the ongoing state. In every other case it only shows the caller overlay.
 */
package app.callstate

import android.content.Context
import android.os.SystemClock
import android.view.View
import app.model.CallState
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenviex.service.FloatingCallScreeningService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

// ==================== ONGOING CALL ACTION ====================

internal suspend fun ongoingCallAction(context: Context) {
    // For example, INCOMING or ACTIVE becomes ACTIVE, while any other state, such as CALL_ENDED,
    // becomes ONGOING, which endCallAction saves as "Outgoing".
    val isOngoing = NotchCallHandler.callState == CallState.INCOMING || NotchCallHandler.callState == CallState.ACTIVE
    NotchCallHandler.callState = if (isOngoing) CallState.ACTIVE else CallState.ONGOING

    val shouldSkip = if (!NotchPreferences.isShowOngoingCallDuringGame(context)) {
        MyAccesibilityService.HourlyWorkCoroutine.isGameInForeground()
    } else {
        false
    }
    if (shouldSkip) return

    NotchLayoutHolder.bindOngoingCall(context)

    val notifLayout = NotchLayoutHolder.notifContentLayout
    if (notifLayout == null || notifLayout.visibility != View.VISIBLE) {
        val flexWrapper = NotchLayoutHolder.flexWrapper
        if (flexWrapper == null || flexWrapper.visibility != View.VISIBLE) {
            val now = SystemClock.elapsedRealtime()
            // A start time within the last 1500 ms falls through to the plain caller overlay at
            // the end.
            if (now - CallOverlayController.callStartTime > 1500L) {
                CallOverlayController.setIncoming(true)
                CallOverlayController.setCallActiveFlag(true)
                FloatingCallScreeningService.screening = false

                // ACTIVE marks an answered incoming call, whose existing call UI is refreshed; a
                // dialled call instead clears the old summary and raises the ongoing state.
                if (NotchCallHandler.callState == CallState.ACTIVE) {
                    NotchCallHandler.updateCallUi(context, false)
                    if (!FloatingCallScreeningService.callerNumber.isNullOrEmpty()) {
                        showCallerOverlay(context)
                    }
                } else {
                    CallOverlayController.clearCallSummary()
                    if (!FloatingCallScreeningService.callerNumber.isNullOrEmpty()) {
                        showCallerOverlay(context)
                    }
                    CallOverlayController.handleCallState(context, "ongoing call")
                }
                // This return keeps the caller overlay below from being shown a second time.
                return
            }
        }
    }

    val callerNumber = FloatingCallScreeningService.callerNumber
    if (!callerNumber.isNullOrEmpty()) {
        showCallerOverlay(context)
    }
}
