package app.notch

import app.notch2.NotchLayoutHolder
import app.notch2.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sets the title view text to the given clock text, formatted by
 * [NotificationHelper.formatTimer]. No-op if the view is null.
 */
suspend fun UpdateTitleView(timerText: String) = withContext(Dispatchers.Main) {
    // Switches to the main thread because it touches a view; a null icon skips the update.
    NotchLayoutHolder.closeIcon?.setText(NotificationHelper.formatTimer(timerText))
}
