/*
 * Forwards to IslandAnimator.resetIsland, adding no checks or state of its own.
 */
package app.notch2

internal suspend fun releaseTaskB() {
    IslandAnimator.resetIsland()
}
