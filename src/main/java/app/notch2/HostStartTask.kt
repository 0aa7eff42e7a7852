/*
 * Suspending task whose only step is IslandAnimator.pauseMusicIfIdle; it returns nothing.
 */
package app.notch2

suspend fun hostStartTask() {
    IslandAnimator.pauseMusicIfIdle()
}
