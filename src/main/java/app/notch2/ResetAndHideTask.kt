package app.notch2

import android.view.View

/**
 * Clears animations and the flag first, then restores expiry only if it was shown.
 */
suspend fun resetAndHideTask() {
    NotchAnimator2.resetNotchAnimation()
    FlagStore.setFlagActive(false)
    NotchAnimator2.resetCallAnimation()
    NotchController2.getExpiryLayout()?.let { layout ->
        if (layout.visibility == View.VISIBLE) NotchAnimator2.showExpiry()
    }
    IslandController2.resetIsland()
}
