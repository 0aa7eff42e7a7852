package app.notch2

import android.content.Context
import android.view.View

/**
 * Registers the feature highlights layout with no value before fading it in.
 */
internal suspend fun showOtherLayoutTask(view: Context) {
    // The digital face, if it was open, gives way to the analog one.
    NotchLayoutHolder.digitalStandByLayout?.visibility = View.GONE
    NotchLayoutHolder.setNotchTopMargin(View.GONE)
    IslandPrefs.getViewMap().put(NotchLayoutHolder.featureHighlightsBg, null)
    IslandPrefs.fadeIn(view, willDo = false, relativeLayout = NotchLayoutHolder.featureHighlightsBg)
    PanelVisibilityController.hideChargingPanel()
}
