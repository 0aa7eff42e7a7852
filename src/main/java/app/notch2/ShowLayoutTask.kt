package app.notch2

import android.content.Context

/**
 * Registers the digital stand-by layout with no value before fading it in.
 */
internal suspend fun showLayoutTask(view: Context) {
    IslandPrefs.getViewMap().put(NotchLayoutHolder.digitalStandByLayout, null)
    IslandPrefs.fadeIn(view, willDo = false, relativeLayout = NotchLayoutHolder.digitalStandByLayout)
    PanelVisibilityController.hideChargingPanel()
}
