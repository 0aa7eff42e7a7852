package app.notch2

import androidx.appcompat.view.d_2

/**
 * Registers the digital stand-by layout with no value before fading it in.
 */
private suspend fun showLayoutTask(view: d_2) {
    IslandPrefs.overlayViews.put(NotchLayoutHolder.digitalStandByLayout, null)
    IslandPrefs.fadeIn(view, willDo = false, relativeLayout = NotchLayoutHolder.digitalStandByLayout)
    IslandPrefs.fadeOut(view)
}
