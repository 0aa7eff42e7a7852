/*
 * Reads the first call the call router emits and shows it on the main thread, where the overlay
 * views must be touched.
 */
package app.notch2

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

private suspend fun fetchCallTask(context: Context) {
    try {
        // Null when no router is set or the flow ends without a value, and showCallTask then shows
        // nothing; any exception is swallowed.
        val call = CallOverlayController.callRouter?.callsFlow()?.firstOrNull()
        withContext(Dispatchers.Main) {
            showCallTask(call, context)
        }
    } catch (e: Exception) {}
}
