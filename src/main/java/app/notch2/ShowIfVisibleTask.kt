/*
 * Shows the stopwatch when the call wave background exists and is visible, then always sends the
 * "View" action.
 */
package app.notch2

import android.view.View

suspend fun showIfVisibleTask() {
    NotchLayoutHolder.getCallWaveBackground()?.let { layout ->
        if (layout.visibility == View.VISIBLE) CallSessionManager.showStopWatch()
    }
    NotchLayoutHolder.performNotifAction("View")
}
