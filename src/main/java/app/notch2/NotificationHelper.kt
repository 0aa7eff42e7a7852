package app.notch2

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object NotificationHelper {
    // Time left on the AI-mic countdown; 0 once it has run out.
    var remainingMs = 0L
    // Last clock text read from a stopwatch notification, and from a timer notification.
    var statusText: String? = null
    var lastDate: String? = null

    /** Clock-shaped text as timer and stopwatch notifications show it: "5:03", "12:45", "1:02:05". */
    @JvmField val clockRegex = Regex("^\\d{1,2}(:\\d{2}){1,2}$")

    fun getClockRegex(): Regex = clockRegex

    // Posted callbacks of the battery indicator, the stop prompt and the ring-mode alert, each
    // kept with its handler so it can be removed.
    @JvmField var mainHandler: Handler? = null
    @JvmField var mainRunnable: Runnable? = null
    @JvmField var stopHandler: Handler? = null
    @JvmField var stopRunnable: Runnable? = null
    @JvmField var ringHandler: Handler? = null
    @JvmField var ringRunnable: Runnable? = null

    /**
     * Shows the ringer alert layout of [mode] ("Silent", "Ring" or "Vibrate", the layouts
     * SoundModeAnimation finishes on) alone and returns it; null for any other name.
     */
    fun showRingModeLayout(mode: String): View? {
        val layouts = mapOf(
            "Silent" to NotchLayoutHolder.waveCallLayout,
            "Ring" to NotchLayoutHolder.ongoingWaveLayout,
            "Vibrate" to NotchLayoutHolder.notchFullLayout
        )
        val target = layouts[mode] ?: return null
        for (layout in layouts.values) {
            if (layout !== target) layout?.visibility = View.GONE
        }
        target.visibility = View.VISIBLE
        return target
    }

    // The alarm notifications in view; cleared when the alarm is dismissed.
    @JvmField var cachedNotifications: List<StatusBarNotification>? = null

    // Accessibility nodes of the alarm's snooze / view buttons, clicked by clickNodesTask.
    @JvmField var foundNodes: List<AccessibilityNodeInfo>? = null
    fun getFoundNodes(): List<AccessibilityNodeInfo>? = foundNodes
    fun setFoundNodes(nodes: List<AccessibilityNodeInfo>?) { foundNodes = nodes }

    // Running watcher and ticker jobs, cancelled on reset.
    @JvmField var clockJob: Job? = null
    @JvmField var countdownJob: Job? = null
    @JvmField var delayJob: Job? = null
    @JvmField var durationJob: Job? = null
    @JvmField var elapsedJob: Job? = null

    /** The timer's notification as last posted: a clock app posts it again with each new time. */
    @Volatile @JvmField var timerNotification: StatusBarNotification? = null

    /** Texts of the notification's inflated remote views. */
    suspend fun collectNotificationTexts(notification: android.app.Notification, context: Context): ArrayList<String> =
        NotificationFilter.collectRemoteTexts(notification, context)

    /**
     * Writes a clock text as m:ss or h:mm:ss without a leading zero, so "9:59" stays "9:59",
     * "05:03" becomes "5:03" and "01:02:05" becomes "1:02:05". Text that is not a clock comes back
     * unchanged.
     */
    fun formatTimer(text: String): String {
        val parts = text.trim().split(":").map { it.trim().toIntOrNull() ?: return text }
        return when (parts.size) {
            2 -> String.format("%d:%02d", parts[0], parts[1])
            3 -> String.format("%d:%02d:%02d", parts[0], parts[1], parts[2])
            else -> text
        }
    }

    /** The first clock-shaped part of [text] ("Recording 1:05" gives "1:05"), or [text] when none. */
    fun extractTime(text: String): String =
        Regex("\\d{1,2}(:\\d{2}){1,2}").find(text)?.value ?: text

    /** Whole texts not worth keeping from a notification view: blank, or only punctuation. */
    val ignoredTextRegex = Regex("^[\\s\\p{Punct}•·|]*$")

    /** A text view of an inflated notification counts when it is shown and holds text. */
    fun isReadable(view: android.widget.TextView): Boolean =
        view.visibility == View.VISIBLE && !view.text.isNullOrBlank()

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
                            FloatingNotifService.setOverlayShown(true)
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
            val latest = timerNotification ?: sbn
            val texts = collectNotificationTexts(latest.notification, context)
            val hasActions = hasActionMatching(latest, CallKeywordMatcher.getSecondaryWords2())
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

    /**
     * [notification] is a clock app's countdown timer: a known app's timer channel, or a channel
     * named "timer" for any other app. Without such a channel it still counts when it replaces
     * [previous] (same key) and its [title], [text] or one of its [texts] shows a clock time.
     */
    fun isTimerNotification(
        notification: StatusBarNotification,
        previous: StatusBarNotification?,
        title: String,
        text: String,
        texts: List<String>
    ): Boolean {
        val channel = notification.notification?.channelId
        if (channel != null) {
            val known = com.zentenix.notchscreenviex.Models.AlarmNotificationDataClass.list
                .firstOrNull { it.pkgname == notification.packageName }
            if (if (known != null) channel.equals(known.timerchannelid, true) else channel.contains("timer", true)) {
                return true
            }
        }
        if (previous == null || previous.key != notification.key) return false
        return clockRegex.matches(title.trim()) || clockRegex.matches(text.trim()) ||
            texts.any { clockRegex.matches(it.trim()) }
    }

    /** The timer is over: its clock watcher stops and the last timer text is forgotten. */
    fun resetTimerState() {
        clockJob?.cancel()
        clockJob = null
        lastDate = null
        // The next timer shows its island view again.
        FloatingNotifService.setRecordingActive(false)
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
