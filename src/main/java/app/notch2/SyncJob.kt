/*
 * Marks the island as shown, then sets the notch to its default state and starts its timer.
 */
package app.notch2

import android.view.View

object SyncJob {
    suspend fun run() {
        IslandPrefs.setIslandShown(true)

        val holder = NotchLayoutHolder.instance
        // While the quick view is visible, the notch first goes idle and the flag is cleared.
        if (holder.quickVisibility == View.VISIBLE) {
            CallSessionManager.showIdleNotch()
            FlagStore.instance.setFlagEnabled(false)
        }

        CallSessionManager.showDefaultState()
        CallSessionManager.startNotchTimer()
    }
}
