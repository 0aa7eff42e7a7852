package notchmode

/**
 * The size NotchController.resizeNotch resizes the notch to: the real notch, the extra width or
 * the circle.
 */
enum class NotchTarget {
    TARGET_REAL,
    TARGET_EXTRA,
    TARGET_CIRCLE
}
