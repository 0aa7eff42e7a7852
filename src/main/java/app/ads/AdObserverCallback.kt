package app.ads

/**
 * Told when an app open ad flow is over: the ad was closed, failed to show, or none was shown.
 */
fun interface AdObserverCallback {
    fun onFinished()
}
