package app.notch2

/**
 * Keys of WhatsApp group messages already taken in, as "conversation|sender|body". A key stays
 * for the life of the process, so a repost of the same group message is skipped.
 */
object NotificationCache {
    val groupMessageKeys: MutableSet<String> = HashSet()
}
