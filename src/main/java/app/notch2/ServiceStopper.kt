/*
 * Tears down the notch. It shows the other call if the timer is visible, hides the panels, then
 * resets stored state; any failure is printed.
 */
package app.notch2

import android.view.View

suspend fun serviceStopper() {
    try {
        if (NotchLayoutHolder.getTimerVisibility() == View.VISIBLE) {
            CallSessionManager.showOtherCall()
        }
        PanelVisibilityController.hidePanels()
        NotchStateStore.resetAndDisable()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
