/*
 * Hides the status view, then the microphone icon and notification tag.
 */
package app.notch2

import android.view.View

suspend fun hideViewsCoroutine() {
    IslandAnimator.hideStatusView()
    NotchLayoutHolder.ivAiMicrophoneQuery?.visibility = View.GONE
    NotchLayoutHolder.notifTagText?.visibility = View.GONE
}
