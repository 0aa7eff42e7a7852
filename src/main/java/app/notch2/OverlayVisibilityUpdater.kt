package app.notch2

import android.view.View

suspend fun overlayVisibilityUpdater() {

    CallOverlayController.setLongPressed(true)
    NotchController2.getPromptLayout()?.visibility = View.GONE
    NotchController2.getTrailingLayout()?.visibility = View.VISIBLE
    NotchController2.setNotchVisibility4(View.VISIBLE)
    // The prompt is hidden and the trailing layout shown before awaiting the hide animation.
    AlarmSync.awaitHideAnimation()
}
