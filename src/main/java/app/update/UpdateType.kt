package app.update

/**
 * Kind of update prompt: none, a dismissable one, or a forced one.
 */
enum class UpdateType {
    NONE,
    NORMAL,
    FORCE
}
