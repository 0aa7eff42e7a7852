/*
 * Brings the big call view back when the notch is idle and shown. It reveals a hidden prompt
 * layout, waits for the show animation, then hides the flex wrapper panel.
 */
package app.notch2

import android.view.View

suspend fun visibilityRestorer() {
    try {
        // Nothing changes unless both the state code and the notch visibility are 0.
        val isVisible = NotchLayoutHolder.getNotifStateCode() == 0 &&
            NotchLayoutHolder.getNotchVisibility() == 0
        if (!isVisible) return

        if (NotchLayoutHolder.getPromptLayout()?.getVisibility() != View.VISIBLE) {
            CallOverlayController.setLongPressed(true)
            NotchLayoutHolder.getPromptLayout()?.visibility = View.VISIBLE
            NotchLayoutHolder.setNotchVisibility4(View.GONE)
            AlarmSync.awaitShowAnimation()
            CallSessionManager.showBigCall()
        }
        // The flex wrapper panel is hidden even when the prompt was already visible.
        PanelVisibilityController.hideFlexWrapperPanel()
    } catch (e: Exception) {
    }
}
