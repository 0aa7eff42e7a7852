package app.recorder

/**
 * When a notch transition listener acts: at the end of the transition, past a progress mark, or
 * both, and whether the card corner radius changes along the way.
 */
enum class AnimEndState {
    COMPLETED,
    PROGRESS,
    PROGRESS_09,
    PROGRESS_RADIUS,
    PROGRESS_COMPLETED,
    START_PROGRESS_RADIUS,
    START_PROGRESS_COMPLETED
}
