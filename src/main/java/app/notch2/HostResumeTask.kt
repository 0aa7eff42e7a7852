/*
 * Suspending entry point that only calls IslandAnimator.showBatteryView and returns nothing.
 */
package app.notch2

suspend fun hostResumeTask() {
    IslandAnimator.showBatteryView()
}
