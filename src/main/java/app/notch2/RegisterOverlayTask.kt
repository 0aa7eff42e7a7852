/*
 * Clears the view-map entry for the score helper key, fades that key in with false, then hides the
 * charging panel.
 */
package app.notch2

import android.content.Context

suspend fun registerOverlayTask(context: Context) {
    IslandPrefs.getViewMap()[NotchLayoutHolder.getScoreHelper()] = null
    IslandPrefs.fadeIn(context, false, NotchLayoutHolder.getScoreHelper())
    PanelVisibilityController.hideChargingPanel()
}
