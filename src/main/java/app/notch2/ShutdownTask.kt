/*
 * Calls showFindDirection first, then resets the island preferences.
 */
package app.notch2

suspend fun shutdownTask() {
    CallSessionManager.showFindDirection()
    IslandPrefs.resetPrefs()
}
