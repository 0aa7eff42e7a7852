/*
 * Drops stored notifications that look like calls for the package being processed. A match needs
 * call or missed-call keywords in the lowercased title or text, and actions that line up with
 * NotificationProcessor.activeActions. filter collects the matches first, and only afterwards does
 * removeAll change the list.
 */
package app.notch2

import app.recorder.CallKeywordMatcher

/**
 * Removes stored call notifications of the current package whose actions match the active ones.
 */
suspend fun staleNotificationRemover(isCall: Boolean): Any? {
    // Yields removeAll's Boolean, or Unit when an exception is caught, which is why the return
    // type is Any?.
    return try {
        NotificationProcessor.notifications.filter { notificationData ->
            val titleStr = notificationData.title?.lowercase() ?: ""
            val textStr = notificationData.text?.lowercase() ?: ""
            val isCallKeyword = (CallKeywordMatcher.containsCallKeyword(textStr) || CallKeywordMatcher.containsMissedKeyword(textStr) ||
                    CallKeywordMatcher.containsMissedKeyword(titleStr) || CallKeywordMatcher.containsCallKeyword(titleStr))

            // With no active actions, a stored item matches when it has no actions. Otherwise
            // every stored action title must equal some active title, ignoring case. Active "Call
            // back" and "Message" against stored "call back" matches; stored "Call back" and
            // "Delete" does not.
            val isCallActionMatch = (NotificationProcessor.activeActions?.size ?: 0) == 0 &&
                    notificationData.statusBarNotification?.notification?.actions.isNullOrEmpty() || (NotificationProcessor.activeActions?.size ?: 0) != 0 &&
                    notificationData.statusBarNotification?.notification?.actions.isNullOrEmpty().not() &&
                    (notificationData.statusBarNotification?.notification?.actions?.all { action ->
                        NotificationProcessor.activeActions.orEmpty().any { activeAction ->
                            action.title?.toString().equals(activeAction?.title?.toString(), ignoreCase = true)
                        }
                    } == true)

            // When isCall is false nothing matches, though the filter still walks the whole list.
            isCallKeyword && isCallActionMatch == true && NotificationProcessor.currentPackage == notificationData.pkgname && isCall
        }.let { toRemove ->
            NotificationProcessor.notifications.removeAll(toRemove.toSet())
        }
    } catch (_: Exception) {}
}
