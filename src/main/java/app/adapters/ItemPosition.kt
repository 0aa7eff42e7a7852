package app.adapters

/**
 * Where a row sits in its group, which picks its rounded corners: ONLY for a group of one,
 * otherwise FIRST, MIDDLE and LAST.
 */
enum class ItemPosition {
    ONLY,
    FIRST,
    MIDDLE,
    LAST
}
