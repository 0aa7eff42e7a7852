/*
 * Delegates entirely to IslandAnimator.suspendAnimation and returns once that call completes.
 */
package app.notch2

internal suspend fun suspendTaskB() {
    IslandAnimator.suspendAnimation()
}
