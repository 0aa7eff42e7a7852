/*
 * Shows the call view through the session manager and does nothing else.
 */
package app.notch2

internal suspend fun RefreshCallLogTask() {
    CallSessionManager.showCall()
}
