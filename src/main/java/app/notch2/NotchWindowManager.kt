package app.notch2

/**
 * Focus of the overlay window for the inline notification reply: the window must take focus while
 * the reply field is open, so the keyboard can appear, and give it back when the field closes.
 */
object NotchWindowManager {
    /** True while the reply field holds the window focus. */
    @Volatile var isInputActive = false

    /** Lets the overlay window take focus for the reply field. */
    fun resetReplyInput() {
        IslandPrefs.enableWindowFocus()
        isInputActive = true
    }

    /** Gives the focus back: the overlay window is not focusable again. */
    fun clearReplyInput() {
        IslandPrefs.setWindowFocusDisabled(true)
        isInputActive = false
    }
}
