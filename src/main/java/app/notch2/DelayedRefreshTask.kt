/*
 * Does nothing unless the digital view is visible and refresh is not suppressed; otherwise it
 * refreshes the notch, then the island one second later.
 */
package app.notch2

import android.view.View
import kotlinx.coroutines.delay

suspend fun delayedRefresh() {
    if (NotchLayoutHolder.digitalVisibility != View.VISIBLE || IslandPrefs.isRefreshSuppressed()) return
    CallSessionManager.refreshNotch()
    delay(1000)
    IslandPrefs.refreshIsland()
}
