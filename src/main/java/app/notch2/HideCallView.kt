/*
 * Hides the shared highlights layout, a no-op when none is set.
 */
package app.notch2

import android.view.View

suspend fun hideCallView() {
    NotchLayoutHolder.featureHighlightsLayout?.visibility = View.GONE
}
