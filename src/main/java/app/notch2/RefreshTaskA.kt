/*
 * A suspending entry point whose whole body is one IslandAnimator.refreshIsland call.
 */
package app.notch2

internal suspend fun refreshTaskA() {
    IslandAnimator.refreshIsland()
}
