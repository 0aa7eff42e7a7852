/*
 * A suspending function that only forwards to IslandAnimator.refreshIsland, without arguments.
 */
package app.notch2

internal suspend fun refreshTaskC() {
    IslandAnimator.refreshIsland()
}
