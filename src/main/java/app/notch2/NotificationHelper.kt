package app.notch2

import android.content.Context
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.View
import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object NotificationHelper {
    suspend fun countdownTicker(job: CoroutineScope, endTime: Long) {
        while (job.isActive) {
            // Uses elapsedRealtime so wall-clock changes do not shift the countdown. The value is
            // clamped so a past endTime reads as zero.
            remainingMs = Math.max(0L, endTime - SystemClock.elapsedRealtime())
            // Once the time runs out the views are hidden and the ticker returns instead of
            // showing "00:00:00".
            if (remainingMs <= 0L) {
                withContext(Dispatchers.Main) {
                    hideViewsCoroutine()
                }
                return
            }
            // Hours are not wrapped and can exceed two digits. For example, 3725000 ms gives 1 h,
            // 2 min and 5 s, shown as "01:02:05".
            val hours = remainingMs / 3600000
            val minutes = remainingMs / 60000 % 60
            val seconds = remainingMs / 1000 % 60
            val formatted = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            withContext(Dispatchers.Main) {
                showViewsCoroutine(formatted)
            }
            delay(1000L)
        }
    }

    suspend fun notifActionWatcher(job: CoroutineScope, sbn: StatusBarNotification, context: Context) {
        var unchangedCount = 0
        if (!job.isActive) return
        // The first read waits one second so the notification has time to show its first clock
        // text.
        delay(1000L)
        while (true) {
            val texts = collectNotificationTexts(sbn.notification, context)
            val hasActions = hasActionMatching(sbn, CallKeywordMatcher.getPrimaryWords())
            val matchedTime = texts.firstOrNull { clockRegex.matches(it) }
            // A "00:00" reading is skipped. It neither updates the views nor counts toward the
            // unchanged limit.
            if (matchedTime != null && matchedTime != "00:00") {
                if (matchedTime == statusText) {
                    unchangedCount++
                } else {
                    statusText = matchedTime
                    withContext(Dispatchers.Main) {
                        // The overlay is opened only when it is not already shown, so repeated
                        // ticks do not show it again.
                        if (!FloatingNotifService.isOverlayShown()) {
                            IslandAnimator.showMediaView()
                            FloatingNotifService.refreshState(true)
                        }
                        NotchLayoutHolder.instance.stopWatchText?.text = matchedTime
                        MyAccesibilityService.HourlyWorkCoroutine.stopWatchLabel?.text = matchedTime
                    }
                    unchangedCount = 0
                }
                // A matching action stops polling, but only after this tick's text has been
                // applied.
                if (hasActions) {
                    job.cancel()
                }
                // Stop polling once the text has stayed the same for three ticks
                if (unchangedCount >= 3) {
                    job.cancel()
                }
            }
            // Cancellation is checked before the delay so a stopped watcher exits without waiting
            // another second.
            if (!job.isActive) break
            delay(1000L)
        }
    }

    suspend fun notifTimerSync(job: CoroutineScope, sbn: StatusBarNotification, context: Context) {
        var unchangedCount = 0
        if (!job.isActive) return
        delay(1000L)
        while (true) {
            val texts = collectNotificationTexts(sbn.notification, context)
            val hasActions = hasActionMatching(sbn, CallKeywordMatcher.getSecondaryWords2())
            val matchedTime = texts.firstOrNull { clockRegex.matches(it) }
            // When the notification no longer has clock text, the timer is treated as gone and
            // syncing stops.
            if (matchedTime == null) {
                job.cancel()
            } else {
                if (matchedTime != "00:00") {
                    if (matchedTime == lastDate) {
                        unchangedCount++
                    } else {
                        lastDate = matchedTime
                        withContext(Dispatchers.Main) {
                            val layout = NotchLayoutHolder.instance
                            layout.ivAiMicrophoneQuery?.visibility = View.VISIBLE
                            layout.notifTagText?.visibility = View.VISIBLE
                            MyAccesibilityService.HourlyWorkCoroutine.timerLabel?.text = formatTimer(matchedTime)
                            layout.notifTagText?.text = " " + formatTimer(matchedTime)
                            // The recording flag keeps the album view from being shown again on
                            // every change.
                            if (!FloatingNotifService.isRecordingActive()) {
                                IslandAnimator.showAlbumView()
                                FloatingNotifService.setRecordingActive(true)
                            }
                        }
                        unchangedCount = 0
                    }
                    if (hasActions) {
                        job.cancel()
                    }
                    if (unchangedCount >= 3) {
                        job.cancel()
                    }
                }
            }
            if (!job.isActive) break
            delay(1000L)
        }
    }

    suspend fun resetTimerViews() {
        val layout = NotchLayoutHolder.instance
        layout.ivAiMicrophoneQuery?.visibility = View.VISIBLE
        layout.notifTagText?.visibility = View.VISIBLE
        // The label and the tag are both reset to the same zero text before the status view is
        // hidden.
        MyAccesibilityService.HourlyWorkCoroutine.timerLabel?.text = "0:00:00"
        layout.notifTagText?.text = "0:00:00"
        IslandAnimator.hideStatusView()
    }

    fun showTimerLabel(text: String) {
        val layout = NotchLayoutHolder.instance
        layout.ivAiMicrophoneQuery?.visibility = View.VISIBLE
        layout.notifTagText?.visibility = View.VISIBLE
        MyAccesibilityService.HourlyWorkCoroutine.timerLabel?.text = formatTimer(text)
        layout.notifTagText?.text = " " + formatTimer(text)
    }

    private fun hasActionMatching(sbn: StatusBarNotification, keywords: List<String>): Boolean {
        // A missing notification or a missing actions array counts as no match.
        val actions = sbn.notification?.actions ?: return false
        for (action in actions) {
            if (action == null) continue
            for (keyword in keywords) {
                // The match is true when the action title appears inside a keyword, ignoring case.
                // Null actions are skipped.
                if (keyword.contains(action.title, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }
}
