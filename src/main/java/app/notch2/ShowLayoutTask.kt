package app.notch2

import android.content.Context
import android.view.View

/**
 * Registers the digital stand-by layout with no value before fading it in.
 */
internal suspend fun showLayoutTask(view: Context) {
    // The analog face, if it was open, gives way to the digital one.
    NotchLayoutHolder.featureHighlightsBg?.visibility = View.GONE
    NotchLayoutHolder.setNotchHeightSpec(View.GONE)
    IslandPrefs.getViewMap().put(NotchLayoutHolder.digitalStandByLayout, null)
    IslandPrefs.fadeIn(view, willDo = false, relativeLayout = NotchLayoutHolder.digitalStandByLayout)
    PanelVisibilityController.hideChargingPanel()
}
