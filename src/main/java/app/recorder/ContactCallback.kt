package app.recorder

/**
 * Outcome of a PermissionHelper.request: success or permanently denied straight away, or requested
 * when the system dialog is launched, whose result then reports success, denied or permanently
 * denied. Only onSuccess must be handled.
 */
interface ContactCallback {
    fun onSuccess()

    fun onRequested() {}

    fun onDenied() {}

    fun onPermanentlyDenied() {}
}
