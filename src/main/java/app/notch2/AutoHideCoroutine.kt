/*
 * Shows the notch panel for a named event when overlays are allowed, the island display preference
 * is on and voice recording was last seen more than one second ago, then schedules a ring-mode
 * change on the main thread after three seconds. Layout state is read from NotchLayoutHolder. The
 * pending ring callback lives in NotificationHelper's shared handler and runnable, which each call
 * replaces, so only the most recent name's callback survives.
 */
package app.notch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import app.notch.VoiceRecordingDetector
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun autoHideCoroutine(context: Context, name: String) {
    NotchLayoutHolder.inflateSilentAlert(context)

    val appContext = MyAccesibilityService.serviceContext
    // A null cached flag falls back to loading it from preferences with the service context.
    val isIslandDisplayEnabled = AppPreferences.isIslandDisplayEnabled ?: AppPreferences.loadIslandEnabled(appContext)

    if (NotchStateStore.isOverlayAllowed() && isIslandDisplayEnabled) {
        val elapsedSinceRecording = System.currentTimeMillis() - VoiceRecordingDetector.lastSeenTime
        // For example, if recording was seen 500 ms ago, then 500 is not greater than 1000, so the
        // panel is left alone but the ring change is still scheduled below.
        if (elapsedSinceRecording > 1000L) {
            // Cancelling first stops a running fade from overwriting the forced full opacity.
            NotchLayoutHolder.notchRelativeLayout?.animate()?.cancel()
            NotchLayoutHolder.notchRelativeLayout?.alpha = 1F

            PanelVisibilityController.showNotchPanel()

            val isOngoingOrWaveOrExpanded = NotchLayoutHolder.notchFullLayout?.visibility == View.VISIBLE
                    || NotchLayoutHolder.ongoingWaveLayout?.visibility == View.VISIBLE
                    || NotchLayoutHolder.waveCallLayout?.visibility == View.VISIBLE

            val isSimpleState = NotchLayoutHolder.notchMotionLayout?.currentState == R.id.end && isOngoingOrWaveOrExpanded

            // Refreshing is skipped only when the motion layout sits at its end state and one of
            // the three panels is already visible.
            if (!isSimpleState) {
                AlarmSync.refreshFor(name)
            }

            // Visibility is read again, the suspending call above may have changed it
            val isPanelShown = NotchLayoutHolder.notchFullLayout?.visibility == View.VISIBLE
                    || NotchLayoutHolder.ongoingWaveLayout?.visibility == View.VISIBLE
                    || NotchLayoutHolder.waveCallLayout?.visibility == View.VISIBLE

            // The ring-mode layout is animated in only while a panel is shown at the end state.
            if (isPanelShown && NotchLayoutHolder.notchMotionLayout?.currentState == R.id.end) {
                val ringModeLayout = NotificationHelper.showRingModeLayout(name)
                ringModeLayout?.let { NotchAnimator.animateView(it, 10L, null) }
            }
        }
    }

    // Drops the callback left pending by an earlier call before a new one replaces it.
    NotificationHelper.ringRunnable?.let { NotificationHelper.ringHandler?.removeCallbacks(it) }

    NotificationHelper.ringHandler = Handler(Looper.getMainLooper())
    NotificationHelper.ringRunnable = Runnable {
        CallSessionManager.applyRingMode(name)
    }
    // After 3000 ms, applyRingMode runs with this call's name, whether or not the panel was shown.
    NotificationHelper.ringRunnable?.let { NotificationHelper.ringHandler?.postDelayed(it, 3000) }
}
