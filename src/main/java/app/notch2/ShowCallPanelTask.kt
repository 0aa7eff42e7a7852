/*
 * Marks a long press, hides the second footer, shows the side view and panel, then notifies alarm
 * sync.
 */
package app.notch2

import android.view.View

internal suspend fun ShowCallPanelTask() {
    CallOverlayController.setLongPressed(true)
    NotchLayoutHolder.apply {
        notchFooter2?.visibility = View.GONE
        notchSide?.visibility = View.VISIBLE
        setPanelVisibility(View.VISIBLE)
        AlarmSync.onPanelShown()
    }
}
