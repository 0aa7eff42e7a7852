package app.notch2

import androidx.appcompat.view.d_2

/**
 * Registers the feature highlights layout with no value before fading it in.
 */
private suspend fun showOtherLayoutTask(view: d_2) {
    IslandPrefs.overlayViews.put(NotchLayoutHolder.featureHighlightsBg, null)
    IslandPrefs.fadeIn(view, willDo = false, relativeLayout = NotchLayoutHolder.featureHighlightsBg)
    IslandPrefs.fadeOut(view)
}
