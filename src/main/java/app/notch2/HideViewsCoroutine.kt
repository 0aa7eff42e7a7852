package app.notch2

import android.view.View

/**
 * Hides the status view and AI query icon and the tag text together.
 */
suspend fun hideViewsCoroutine() {
    IslandController2.hideStatusView()
    NotchLayoutHolder.ivAiMicrophoneQuery?.visibility = View.GONE
    NotchLayoutHolder.notifTagText?.visibility = View.GONE
}
