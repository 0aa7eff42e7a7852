/*
 * Has no logic of its own beyond invoking IslandAnimator.refreshIsland once.
 */
package app.notch2

internal suspend fun refreshTaskD() {
    IslandAnimator.refreshIsland()
}
