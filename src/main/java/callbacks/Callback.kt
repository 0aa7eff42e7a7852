package callbacks

/**
 * Told when the user picks one of a dialog's choices, so the caller can go on (stay or leave).
 */
fun interface Callback {
    fun invoke()
}
