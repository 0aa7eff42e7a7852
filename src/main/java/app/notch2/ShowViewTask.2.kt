package app.notch2

import android.view.View

suspend fun showViewTask() {
    // The timer is restored before the "View" action, and only when the big notch layout is
    // visible.
    NotchLayoutHolder.getBigNotchLayout()?.let { layout ->
        if (layout.visibility == View.VISIBLE) CallSessionManager.showTimer()
    }
    NotchLayoutHolder.performExtraNotifAction("View")
}
