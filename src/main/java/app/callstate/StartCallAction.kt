/*
 * Starts a call session once, guarded by NotchCallHandler.enabled, which endCallAction sets back
 * to false. It flags an end as pending, enters the ongoing state, resets first when asked, starts
 * the timer tick and arms a 6 s timeout on the main looper. When the timeout fires with the top
 * layout visible and a notch width of zero, it refreshes the panels if footer2 is already showing.
 * Otherwise it shows footer2, hides the panel, waits for the animation and then shows the big call
 * view.
 */
package app.callstate

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import app.notch2.AlarmSync
import app.notch2.CallOverlayController
import app.notch2.CallSessionManager
import app.notch2.NotchLayoutHolder
import app.notch2.PanelVisibilityController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ==================== START CALL ====================

internal suspend fun startCallAction(context: Context, resetOnStart: Boolean) {
    // Repeated starts during one call do nothing until endCallAction clears enabled.
    if (NotchCallHandler.enabled) return

    NotchCallHandler.enabled = true
    CallOverlayController.setEndPending(true)
    CallOverlayController.handleCallState(context, "ongoing call")

    
    if (resetOnStart) {
        CallOverlayController.handleCallEnded(context, true)
    }
    CallOverlayController.scheduleTimerTick()

    CallOverlayController.setIncoming(true)

    // Auto-timeout: run launchCallEndJob after 6 seconds
    CallOverlayController.timeoutRunnable?.let { CallOverlayController.uiHandler?.removeCallbacks(it) }
    // The previous timeout is removed from the old handler before this one replaces it, so at most
    // one timeout from here is pending.
    CallOverlayController.uiHandler = Handler(Looper.getMainLooper())
    CallOverlayController.timeoutRunnable = Runnable {
        launchCallEndJob()
    }
    CallOverlayController.timeoutRunnable?.let {
        CallOverlayController.uiHandler?.postDelayed(it, 6000L)
    }

    NotchLayoutHolder.notchSide?.visibility = View.VISIBLE
    NotchLayoutHolder.setPanelVisibility(View.VISIBLE)
    NotchLayoutHolder.notchFooter2?.visibility = View.GONE
}

// Timeout coroutine, run on the main thread
private fun launchCallEndJob() {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            // Each check here quits without changes; the top layout must be visible and the notch
            // width zero.
            if (NotchLayoutHolder.topVisibility != View.VISIBLE) return@launch
            if (NotchLayoutHolder.notchWidth != 0) return@launch

            // If footer2 is already visible, only the panels are refreshed.
            if (NotchLayoutHolder.notchFooter2?.visibility == View.VISIBLE) {
                PanelVisibilityController.refresh()
                return@launch
            }

            CallOverlayController.setLongPressed(true)
            NotchLayoutHolder.notchFooter2?.visibility = View.VISIBLE
            NotchLayoutHolder.setPanelVisibility(View.GONE)

            // The big call view is shown only after awaitAnimation returns.
            AlarmSync.awaitAnimation()
            CallSessionManager.showBigTelyCall();
            PanelVisibilityController.refresh()
        } catch (ignored: Exception) { }
    }
}
