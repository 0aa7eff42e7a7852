package app.notch2

/**
 * Width the notch is drawn at: the phone's own notch width, or the wider extra width.
 */
enum class NotchWidthMode {
    ORIGINAL_WIDTH,
    EXTRA_WIDTH
}
