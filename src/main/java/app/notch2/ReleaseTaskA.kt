/*
 * A suspending function whose single step is calling IslandAnimator.resetIsland.
 */
package app.notch2

internal suspend fun releaseTaskA() {
    IslandAnimator.resetIsland()
}
