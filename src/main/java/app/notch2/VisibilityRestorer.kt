package app.notch2

import android.view.View

suspend fun visibilityRestorer() {
    try {
        // Runs only when both state codes are zero; otherwise nothing changes.
        val isVisible = NotchController2.getNotifStateCode() == 0 &&
            NotchController2.getNotchVisibility() == 0
        if (!isVisible) return

        if (NotchController2.getPromptLayout()?.getVisibility() != View.VISIBLE) {
            CallOverlayController.setLongPressed(true)
            // The prompt must be shown before the show animation is awaited.
            NotchController2.getPromptLayout()?.visibility = View.VISIBLE
            NotchController2.setNotchVisibility4(View.GONE)
            AlarmSync.awaitShowAnimation()
            NotchAnimator2.showBigCall()
        }
        PanelVisibilityController.hideG1Panel()
    } catch (e: Exception) {
    }
}
