package app.notch2

import android.view.View

/**
 * Marks the overlay long-pressed, then swaps the notch view for the prompt.
 */
internal suspend fun ShowViewTask() {
    CallOverlayController.setLongPressed(true)

    NotchLayoutHolder.apply {
        promptLayout?.visibility = View.VISIBLE
        setNotchVisibility4(View.GONE)
        AlarmSync.onPromptShown()
        CallSessionManager.showBigCall()
    }

}
