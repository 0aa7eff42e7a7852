/*
 * Suspending task that only calls NotchStateStore.refreshNotchState and returns nothing.
 */
package app.notch2

suspend fun launchTask() {
    NotchStateStore.refreshNotchState()
}
