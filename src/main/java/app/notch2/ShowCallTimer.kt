/*
 * Delegates to CallSessionManager.showTimer and returns whatever that call returns.
 */
package app.notch2

suspend fun showCallTimer() = CallSessionManager.showTimer()
