/*
 * The first function marks a long press, shows the prompt and the big call view. The second starts
 * the timer only while the big notch layout is visible, then always runs the "View" extra action.
 */
package app.notch2

import android.view.View

internal suspend fun ShowViewTask() {
    CallOverlayController.setLongPressed(true)

    NotchLayoutHolder.apply {
        promptLayout?.visibility = View.VISIBLE
        setNotchVisibility4(View.GONE)
        AlarmSync.onPromptShown()
        CallSessionManager.showBigCall()
    }

}

suspend fun showViewTask() {
    NotchLayoutHolder.getBigNotchLayout()?.let { layout ->
        if (layout.visibility == View.VISIBLE) CallSessionManager.showTimer()
    }
    NotchLayoutHolder.performExtraNotifAction("View")
}
