/*
 * Decides whether a posted notification resets the timer. The notification's texts are gathered on
 * the IO dispatcher and its type is stripped of the albumArt prefix. resetTimerTask then runs on
 * the Main dispatcher, either directly or only when one of the texts holds a cached or video
 * keyword.
 */
package com.zentenix.notchscreenviex.service

import android.service.notification.StatusBarNotification
import app.recorder.CallKeywordMatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun notifFilterJob(
    type: String,
    albumArt: String,
    label: String?,
    word: String?,
    notification: StatusBarNotification,
    service: FloatingNotifService
) {
    val keyPhrases = withContext(Dispatchers.IO) {
        renderNotificationTask(notification, service)
    }

    // With albumArt "a.b" and type "a.b.stopwatch", timerKey becomes "stopwatch"; a type that does
    // not start with albumArt is used whole.
    val timerKey = if (type.startsWith(albumArt)) type.substringAfter("$albumArt.") else type
    // A key containing "timer" still enters the filter below even when keepTimer is true, because
    // the condition also accepts it.
    val keepTimer = timerKey.contains("stopwatch", true) || timerKey.contains("count", true)

    // Only filter when the notification is not a stopwatch/counter (or is a timer) and no known title matches
    if ((!keepTimer || timerKey.contains("timer", true)) &&
        !CallKeywordMatcher.isTitleInFirstList(
            FloatingNotifService.getLastPosted()?.notification?.extras?.getString("android.title").toString()
        ) &&
        !CallKeywordMatcher.isTitleInFirstList(label.toString()) &&
        !CallKeywordMatcher.isTitleInFirstList(word.toString()) &&
        !CallKeywordMatcher.matchesKnownTitle(word.toString())
    ) {
        // Reset only when one of the notification's texts contains a known keyword
        val videoCallBlocked = keyPhrases.any { phrase ->
            CallKeywordMatcher.cachedWords.any { phrase.contains(it, ignoreCase = true) } ||
                    CallKeywordMatcher.videoKeywords.any { phrase.contains(it, ignoreCase = true) }
        }

        // When no text matches a keyword, the function returns without any reset. The reset
        // further down is reached only when the filter condition is false, such as when a title
        // matches.
        if (!videoCallBlocked) return
        withContext(Dispatchers.Main) { resetTimerTask() }
        return
    }

    withContext(Dispatchers.Main) { resetTimerTask() }
}
