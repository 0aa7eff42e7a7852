package app.animation

/**
 * Direction of a notch resize: growing into an island layout, or shrinking back to the small
 * notch.
 */
enum class AnimationType {
    ANIM_TO_EXPAND,
    ANIM_TO_COLLAPSE
}
