package app.notch2

import android.view.View

/**
 * Restores the stopwatch only when the call wave background is visible.
 */
suspend fun showIfVisibleTask() {
    NotchController2.getCallWaveBackground()?.let { layout ->
        if (layout.visibility == View.VISIBLE) NotchAnimator2.showStopWatch()
    }
    NotchController2.performNotifAction("View")
}
