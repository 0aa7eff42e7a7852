/*
 * Invokes IslandAnimator.resetIsland once; callers need a coroutine or suspend context.
 */
package app.notch2

internal suspend fun releaseTaskC() {
    IslandAnimator.resetIsland()
}
