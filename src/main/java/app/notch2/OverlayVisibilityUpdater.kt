/*
 * Marks a long press and swaps the prompt layout for the trailing layout. It then suspends until
 * the hide animation ends.
 */
package app.notch2

import android.view.View

suspend fun overlayVisibilityUpdater() {

    CallOverlayController.setLongPressed(true)
    NotchLayoutHolder.getPromptLayout()?.visibility = View.GONE
    NotchLayoutHolder.getTrailingLayout()?.visibility = View.VISIBLE
    NotchLayoutHolder.setNotchVisibility4(View.VISIBLE)
    AlarmSync.awaitHideAnimation()
}
