package app.notch2

import android.view.View

suspend fun showViewTask() {
    // The timer is restored before the "View" action, and only when the big notch layout is
    // visible.
    NotchController2.getBigNotchLayout()?.let { layout ->
        if (layout.visibility == View.VISIBLE) NotchAnimator2.showTimer()
    }
    NotchController2.performExtraNotifAction("View")
}
