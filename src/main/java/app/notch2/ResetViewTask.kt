/*
 * Hides the time view and shows the stopwatch if the call wave background is visible. It then
 * sends the "Reset" notification action.
 */
package app.notch2

import android.view.View

suspend fun resetViewTask() {
    IslandAnimator.hideTimeView()
    NotchLayoutHolder.getCallWaveBackground()?.let { layout ->
        if (layout.visibility == View.VISIBLE) CallSessionManager.showStopWatch()
    }
    NotchLayoutHolder.performNotifAction("Reset")
}
