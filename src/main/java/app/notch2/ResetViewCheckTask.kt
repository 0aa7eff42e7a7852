/*
 * Hides the status view and sends the "Reset" extra action. It then shows the timer only when the
 * big notch layout exists and is visible.
 */
package app.notch2

import android.view.View

suspend fun resetViewCheckTask() {
    IslandAnimator.hideStatusView()
    NotchLayoutHolder.performExtraNotifAction("Reset")
    NotchLayoutHolder.getBigNotchLayout()?.let { layout ->
        if (layout.visibility == View.VISIBLE) CallSessionManager.showTimer()
    }
}
