/*
 * Calls IslandAnimator.refreshIsland from a suspending function and adds nothing else.
 */
package app.notch2

internal suspend fun refreshTaskB() {
    IslandAnimator.refreshIsland()
}
