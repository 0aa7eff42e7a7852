/*
 * A suspending function that only calls IslandAnimator.suspendAnimation, passing no arguments.
 */
package app.notch2

internal suspend fun suspendTaskA() {
    IslandAnimator.suspendAnimation()
}
