package app.notch2

import android.view.View

/**
 * Reloads preferences first so the refreshes below see current values.
 */
suspend fun resetServiceCoroutine() {
    IslandPrefs.loadPrefs()
    if (NotchLayoutHolder.quickVisibility == View.VISIBLE) {
        CallSessionManager.refreshCallState()
        // Clears the startup flag so the call layout is rebuilt.
        StartupJob.setStartupComplete(false)
    }
    if (NotchLayoutHolder.digitalVisibility == View.VISIBLE) {
        CallSessionManager.refreshNotch()
    }
}
