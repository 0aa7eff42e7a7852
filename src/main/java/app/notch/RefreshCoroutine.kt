/*
 * Switches to the main dispatcher so CallSessionManager.showScreenRecording runs on the UI thread.
 */
package app.notch

import app.notch2.CallSessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RefreshCoroutine() = withContext(Dispatchers.Main) {
    CallSessionManager.showScreenRecording()
}
