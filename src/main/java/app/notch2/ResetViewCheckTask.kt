package app.notch2

import android.view.View

suspend fun resetViewCheckTask() {
    // The timer is shown only when the big notch layout is visible.
    IslandController2.hideStatusView()
    NotchController2.performExtraNotifAction("Reset")
    NotchController2.getBigNotchLayout()?.let { layout ->
        if (layout.visibility == View.VISIBLE) NotchAnimator2.showTimer()
    }
}
