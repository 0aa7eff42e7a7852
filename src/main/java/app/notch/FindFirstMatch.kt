package app.notch

import app.notch2.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns the first text in [texts] that matches [NotificationHelper.getClockRegex].
 * Returns null if none match.
 */
suspend fun FindFirstMatch(texts: List<String>): String? = withContext(Dispatchers.Default) {
    // Uses matches, so the whole text must fit the clock pattern, not just contain it.
    texts.firstOrNull { NotificationHelper.getClockRegex().matches(it) }
}
