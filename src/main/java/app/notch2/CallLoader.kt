package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.db.CallDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Lazily opens the call database, then shows or hides the call history view on the main thread.
suspend fun callLoader(context: Context) {
    // Database and DAO are created once and cached, so later calls reuse them.
    if (CallOverlayController.callDatabase == null) {
        CallOverlayController.callDatabase = CallDatabase.getDatabase(context)
    }
    if (CallOverlayController.callRouter == null) {
        CallOverlayController.callRouter = CallOverlayController.callDatabase?.callDao
    }
    try {
        // Any failure while reading the last call hides the view instead of propagating.
        val call = CallOverlayController.callRouter?.getLastCall()
        // View updates must run on the main thread, hence the dispatcher switch.
        withContext(Dispatchers.Main) { callTextUpdate(call, context) }
    } catch (_: Exception) {
        withContext(Dispatchers.Main) { hideCallView() }
    }
}
