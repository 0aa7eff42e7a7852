package notchmode

/**
 * How the notch shrinks when it is idle: down to a circle, or hidden at zero width.
 */
enum class NotchAnimationMode {
    CIRCLE_NOTCH_WIDTH,
    AUTO_HIDE_0_WIDTH
}
