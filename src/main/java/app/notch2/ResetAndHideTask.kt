/*
 * Resets the notch and call animations and clears the active flag. It shows the expiry view only
 * if that layout is visible, then resets the island.
 */
package app.notch2

import android.view.View

suspend fun resetAndHideTask() {
    CallSessionManager.resetNotchAnimation()
    FlagStore.setFlagActive(false)
    CallSessionManager.resetCallAnimation()
    NotchLayoutHolder.getExpiryLayout()?.let { layout ->
        if (layout.visibility == View.VISIBLE) CallSessionManager.showExpiry()
    }
    IslandAnimator.resetIsland()
}
