package app.notch2

import android.content.Context

/**
 * Registers the feature highlights layout with no value before fading it in.
 */
internal suspend fun showOtherLayoutTask(view: Context) {
    IslandPrefs.getViewMap().put(NotchLayoutHolder.featureHighlightsBg, null)
    IslandPrefs.fadeIn(view, willDo = false, relativeLayout = NotchLayoutHolder.featureHighlightsBg)
    PanelVisibilityController.hideChargingPanel()
}
