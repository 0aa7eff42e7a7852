package app.notch2

import android.os.Handler

/**
 * The pending callback of the notification overlay and whether that overlay is up. The callback is
 * kept with its handler so that hiding the island or resetting the overlay can cancel it.
 */
object NotifOverlay {
    var handler: Handler? = null
    var runnable: Runnable? = null
    var overlayActive = false
}
