package cache

import java.util.ArrayDeque

/**
 * Loaded ads kept for later use, oldest first. Callers add at the end and take from the front;
 * removeFirst throws when it is empty.
 */
class AdViewCache : ArrayDeque<Any>()
