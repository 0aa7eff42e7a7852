/*
 * Refreshes alarm state, then shows the big call view, in that order.
 */
package app.notch2

internal suspend fun ChainedRefreshTask() {
    AlarmSync.onRefresh()
    CallSessionManager.showBigTelyCall()
}
