package app.ads

/**
 * Told once when an ad flow is over (shown and closed, skipped, or failed), so the caller can go on.
 * The ad helpers pass an empty string; listeners that need no value ignore it.
 */
fun interface ResultCallback {
    fun onResult(result: String)
}
