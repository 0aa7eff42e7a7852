/*
 * Suspending step that calls CallSessionManager.showScreenRecording with nothing else.
 */
package app.notch2

private suspend fun refreshTask() {
    CallSessionManager.showScreenRecording()
}
