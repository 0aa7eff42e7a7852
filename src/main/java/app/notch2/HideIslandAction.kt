/*
 * Hides the frame view, stores the notch as persisted, not hidden and shown, and refreshes that
 * state. Then it clears flags, cancels the overlay's queued runnable, shows the find-direction
 * view and refreshes again.
 */
package app.notch2

import android.view.View

suspend fun hideIslandAction() {
    IslandAnimator.hideFrameView()
    NotchStateStore.persistState(true)
    NotchStateStore.setHidden(false)
    NotchStateStore.setShown(true)
    NotchStateStore.refreshNotchState()
    val frameContent: View? = NotchLayoutHolder.notifContentLayout
    // A null view counts as not visible, so flags clear when both views are missing or hidden.
    if (frameContent == null || frameContent.visibility != View.VISIBLE) {
        val flexWrapper: View? = NotchLayoutHolder.flexWrapper
        if (flexWrapper == null || flexWrapper.visibility != View.VISIBLE) {
            FlagStore.clearFlags()
        }
    }
    NotifOverlay.runnable?.let { pendingRunnable: Runnable ->
        NotifOverlay.handler?.removeCallbacks(pendingRunnable)
    }
    CallSessionManager.showFindDirection()
    NotchStateStore.refreshNotchState()
}
