package app.notch2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [block] and dispatches [onSuccess] with its result, or [onError] with any exception
 * thrown by [block] or [onSuccess], to the main thread.
 */
suspend fun <T> runWithMainCallbacks(
    block: suspend () -> T,
    onSuccess: (T) -> Unit,
    onError: ((Exception) -> Unit)? = null
) {
    // The return inside the catch makes the success path run only when block completed; a failure
    // goes to onError alone and onSuccess is never called.
    val result = try {
        block()
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            onError?.invoke(e)
        }
        return
    }
    try {
        withContext(Dispatchers.Main) {
            onSuccess(result)
        }
    } catch (e: Exception) {
        // A throw from onSuccess is caught here and passed to onError on the main thread; with no
        // onError it is silently dropped.
        withContext(Dispatchers.Main) {
            onError?.invoke(e)
        }
    }
}
