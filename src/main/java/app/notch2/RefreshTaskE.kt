/*
 * Delegates to IslandAnimator.refreshIsland; must be called from a coroutine or suspend function.
 */
package app.notch2

internal suspend fun refreshTaskE() {
    IslandAnimator.refreshIsland()
}
