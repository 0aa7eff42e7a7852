package app.notch2

import android.view.View

/**
 * The stopwatch is restored only if the call wave background is showing.
 */
suspend fun resetViewTask() {
    IslandController2.hideTimeView()
    NotchController2.getCallWaveBackground()?.let { layout ->
        if (layout.visibility == View.VISIBLE) NotchAnimator2.showStopWatch()
    }
    NotchController2.performNotifAction("Reset")
}
