/*
 * Mirrors voice-recorder notifications into the notch overlay. isVoiceRecordingNotification and
 * isVoiceRecorder decide whether a notification qualifies. processNotification then reads its
 * timer text, pause wording and stop actions, and updates the shared views held by
 * MyAccesibilityService and NotchLayoutHolder. For notifications with a content view, extractTexts
 * inflates it and collectViewText walks the tree, gathering text and stop buttons that
 * clickClickableViews can press later. Progress state lives in the object's mutable fields, is
 * shared by every caller, and is cleared by reset.
 */
package app.notch

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView

import app.notch2.IslandAnimator
import app.notch2.NotchLayoutHolder
import app.notch2.NotificationExtensions
import app.notch2.NotificationHelper
import app.notch2.VoiceRecorder

import app.recorder.AppPreferences
import app.recorder.CallKeywordMatcher

import com.zentenix.notchscreenviex.Models.VoiceRecordingNotifDataClass
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VoiceRecordingDetector {
    /**
     * Set to true by collectViewText when a view id matches a stop id, and cleared only by reset.
     * It decides whether the notch logo and sender text appear alongside the timer.
     */
    var hasStopButton = false
    /**
     * Holds the views collectViewText matched as stop buttons. It is cleared at the start of every
     * extractTexts call and by reset, so it only holds buttons from the most recently inflated
     * notification.
     */
    val clickableViews = mutableListOf<View>()

    var recordingStartTime = 0L
    var lastSeenTime = 0L

    /**
     * Holds the last timer string applied on the fast debounce path; comparing against it detects
     * a timer that has stopped advancing.
     */
    var currentText: String? = null
    /**
     * Counts same-timer updates inside the debounce window. With currentText null, "0:05" arriving
     * three times sets currentText, then counts 1, then 2, which pauses the animations.
     */
    var repeatCount = 0
    /**
     * Created lazily by showRecordingView once both waveform views exist. reset stops it and sets
     * it to null, so the next recording binds to the current views.
     */
    var waveformController: VoiceRecorder? = null
    /**
     * Holds the last notification action whose lowercased title CallKeywordMatcher recognised; it
     * is set only in the branch without a content view.
     */
    var stopAction: Notification.Action? = null
    /**
     * Lets the polling loop reveal the timer views only once per recording; reset turns it back
     * off.
     */
    var isTimerVisible = false
    var contentIntent: PendingIntent? = null
    /**
     * Holds the timer text the poller last saw; a repeat of it counts toward stopping the loop.
     */
    var lastPolledText: String? = null
    /**
     * At most one poller is kept; startPendingJob cancels the previous job before storing a new
     * one.
     */
    var pendingJob: Job? = null
    /**
     * Per notification key, counts processed updates. processNotification compares it before and
     * after a delay to tell whether a newer update arrived.
     */
    val countMap = mutableMapOf<String, Int>()
    /**
     * Per notification key, holds the wall-clock time in milliseconds of the previous update, used
     * to measure the gap between updates.
     */
    val lastSeenMap = mutableMapOf<String, Long>()

    private val debounceMs = 1500L

    /**
     * On API 30 and above, returns true only if the accessibility service context exists and
     * RECORD_AUDIO is granted; on older versions it returns true without checking.
     */
    private fun hasRecordAudioPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val permission = arrayOf("android.permission.RECORD_AUDIO")[0]
            val context = MyAccesibilityService.serviceContext
            return context != null && androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /**
     * On API 30 and above, shows the live waveform driven by VoiceRecorder; on older versions,
     * shows the Lottie animations instead.
     */
    fun showRecordingView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MyAccesibilityService.recordLottie?.visibility = View.GONE
            NotchLayoutHolder.notchMainLottie?.visibility = View.GONE
            NotchLayoutHolder.notchWaveformContainer?.visibility = View.VISIBLE
            MyAccesibilityService.waveformView?.visibility = View.VISIBLE
            NotchLayoutHolder.lottieAnimation?.playAnimation()
            val waveform = MyAccesibilityService.waveformView
            val notchWaveform = NotchLayoutHolder.notchWaveformView
            // The controller is built only when both waveform views are present. If either is
            // missing and none exists yet, start is skipped because the controller stays null.
            if (waveformController == null && waveform != null && notchWaveform != null) {
                waveformController = VoiceRecorder(waveform, notchWaveform)
            }
            waveformController?.start()
        } else {
            NotchLayoutHolder.notchWaveformContainer?.visibility = View.GONE
            MyAccesibilityService.waveformView?.visibility = View.GONE
            MyAccesibilityService.recordLottie?.visibility = View.VISIBLE
            NotchLayoutHolder.notchMainLottie?.visibility = View.VISIBLE
            val recordLottie = MyAccesibilityService.recordLottie
            // Playback starts only when recordLottie is not already animating, so repeated calls
            // do not restart it; notchMainLottie follows recordLottie's state.
            if (recordLottie != null && !recordLottie.isAnimating) {
                MyAccesibilityService.recordLottie?.playAnimation()
                NotchLayoutHolder.notchMainLottie?.playAnimation()
            }
        }
    }

    fun startPendingJob(context: Context, sbn: StatusBarNotification) {
        // Cancelling first keeps two loops from writing the timer views at the same time.
        pendingJob?.cancel()
        // Polls the notification every second and stops once the timer text no longer changes
        pendingJob = CoroutineScope(Dispatchers.Default).launch {
            var unchangedCount = 0
            while (isActive) {
                delay(1000L)
                val texts = withContext(Dispatchers.IO) {
                    NotificationHelper.collectNotificationTexts(sbn.notification, context)
                }
                // The timer is the first text that fully matches clockRegex. When no text matches,
                // the loop keeps polling without counting.
                val timer = texts.firstOrNull { NotificationHelper.clockRegex.matches(it) }
                if (timer != null) {
                    if (timer == lastPolledText) {
                        unchangedCount++
                    } else {
                        lastPolledText = timer
                        // View changes are switched to the main thread because the loop itself
                        // runs on Dispatchers.Default.
                        withContext(Dispatchers.Main) {
                            if (!isTimerVisible) {
                                MyAccesibilityService.tvRecordTitle?.visibility = View.VISIBLE
                                if (hasStopButton) {
                                    NotchLayoutHolder.notchLogo?.visibility = View.VISIBLE
                                    NotchLayoutHolder.notifSenderText?.visibility = View.VISIBLE
                                }
                                isTimerVisible = true
                            }
                            MyAccesibilityService.tvRecordTitle?.text = NotificationHelper.formatTimer(timer)
                            NotchLayoutHolder.notifSenderText?.text = NotificationHelper.formatTimer(timer)
                        }
                        unchangedCount = 0
                    }
                    // Example: the poller reads "0:07" as new (count 0), then "0:07" again (1),
                    // then again (2), and cancels. So it stops about two seconds after the timer
                    // freezes.
                    if (unchangedCount >= 2) {
                        cancel()
                    }
                }
            }
        }
    }

    suspend fun processNotification(
        sbn: StatusBarNotification,
        context: Context,
    ) {
        try {
            // prepare runs on the notification before the title and text getters are read.
            NotificationExtensions.prepare(sbn)
            val title = with(NotificationExtensions) { sbn.getTitle() }
            val subText = with(NotificationExtensions) { sbn.getText() }
            val packageName = sbn.packageName

            // --- 1. Check if Voice Recording is enabled ---
            val isVoiceEnabled = withContext(Dispatchers.IO) {
                val enabled = NotchPreferences.isVoiceRecordingShown(context)
                var result = false
                if (enabled && !hasRecordAudioPermission()) {
                    NotchPreferences.setShowVoiceRecording(context, false)
                } else if (enabled) {
                    result = true
                }
                result
            }
            // Stops here when the feature is off, when notchMode is 0, or for either of the two
            // excluded packages.
            if (!isVoiceEnabled || MyAccesibilityService.notchMode == 0 ||
                packageName == "com.dimowner.audiorecorder" ||
                packageName == "kr.co.globalbest.voicerecording"
            ) return

            // --- 2. Voice recording notification show in notch ---
            NotchLayoutHolder.showVoiceRecord(context)

            // Whether the notification has a custom content view sets the overlay flag, which
            // chooses between the inflated-view branch and the action/text branch below.
            FloatingNotifService.setOverlayShown(with(NotificationExtensions) { sbn.hasContentView() })
            // Finds a time anywhere inside a string, for example "Rec 12:34" matches.
            val timeRegex = Regex("\\d{1,2}:\\d{2}")

            contentIntent = sbn.notification.contentIntent
            if (FloatingNotifService.isOverlayShown()) {
                val texts = withContext(Dispatchers.IO) { extractTexts(sbn.notification, context) }
                // This title shadows the outer one: it is the first extracted text that is
                // entirely a clock value.
                val title = texts.firstOrNull { NotificationHelper.clockRegex.matches(it) }

                // Styling and rendering proceed only when some text contains a time.
                if (texts.any { timeRegex.containsMatchIn(it) }) {
                    val (notchColor, notchTextColor) = withContext(Dispatchers.IO) {
                        AppPreferences.getString(context, "NotchColor", "#000000") to
                            AppPreferences.loadNotchTextColor(context)
                    }
                    // parseColor throws on a malformed stored colour. The outer catch then ends
                    // processing without any view change.
                    val notchColorInt = Color.parseColor(notchColor)
                    val textColor = Color.parseColor(notchTextColor)
                    val textColorList = ColorStateList.valueOf(textColor)
                    val notchColorList = ColorStateList.valueOf(notchColorInt)
                    val patterns = setOf("pause", "paused", "resume", "Saving...")
                    var isPaused = false
                    // The scan stops at the first text that equals a pattern or contains
                    // "recording paused", and counts as paused only when no text contains
                    // "Recording...". For example, ["0:12","Pause","Recording..."] is live, while
                    // ["0:12","Resume"] is paused.
                    for (text in texts) {
                        if (patterns.any { pattern -> text.equals(pattern, ignoreCase = true) }) {
                            if (texts.none { text -> text.contains("Recording...", ignoreCase = true) }) {
                                isPaused = true
                            }
                            break
                        }
                        if (text.contains("recording paused", ignoreCase = true)) {
                            if (texts.none { text -> text.contains("Recording...", ignoreCase = true) }) {
                                isPaused = true
                            }
                            break
                        }
                    }
                    try {
                        // Clears the previous body before new content is inflated, so renders do
                        // not stack.
                        NotchLayoutHolder.bodyFrame?.removeAllViews()
                    } catch (_: Exception) {
                    }

                    // Recreates the overlay if it is missing so inflateBigContent has a frame to
                    // render into.
                    if (NotchLayoutHolder.overlayFrame == null) {
                        NotchLayoutHolder.showVoiceRecord(context)
                    }

                    NotchLayoutHolder.overlayFrame?.let {
                        NotificationContentRenderer.inflateBigContent(context, sbn, it, notchColorList, textColor, textColorList)
                    }
                    // A paused recording stops the waveform, animations and poller, then returns
                    // before any timer handling.
                    if (isPaused) {
                        waveformController?.stop()
                        MyAccesibilityService.recordLottie?.pauseAnimation()
                        NotchLayoutHolder.notchMainLottie?.pauseAnimation()
                        NotchLayoutHolder.lottieAnimation?.pauseAnimation()
                        pendingJob?.cancel()

                        return
                    }
                    // Timer handling needs a text that is wholly a clock value; texts that merely
                    // contain a time only get rendered.
                    if (title != null) {
                        val key = sbn.key
                        val now = System.currentTimeMillis()

                        // Get previous time
                        lastSeenTime = lastSeenMap[key] ?: 0L

                        // Update count and timestamp
                        countMap[key] = (countMap[key] ?: 0) + 1
                        lastSeenMap[key] = now

                        // Compute time difference
                        val diff = now - lastSeenTime
                        // Example: updates at 1000 ms and 2000 ms give a diff of 1000, which is
                        // within 1500, so the timer text is applied directly.
                        if (diff <= debounceMs) {
                            // Same key found within debounce window
                            if (title != currentText) {
                                currentText = title
                                repeatCount = 0
                                MyAccesibilityService.tvRecordTitle?.text = NotificationHelper.formatTimer(title)
                                MyAccesibilityService.tvRecordTitle?.visibility = View.VISIBLE
                                if (hasStopButton) {
                                    NotchLayoutHolder.notchLogo?.visibility = View.VISIBLE
                                    NotchLayoutHolder.notifSenderText?.visibility = View.VISIBLE
                                    NotchLayoutHolder.notifSenderText?.text = NotificationHelper.formatTimer(title)
                                }
                            } else {
                                repeatCount++
                                if (repeatCount >= 2) {
                                    waveformController?.stop()
                                    MyAccesibilityService.recordLottie?.pauseAnimation()
                                    NotchLayoutHolder.notchMainLottie?.pauseAnimation()
                                    NotchLayoutHolder.lottieAnimation?.pauseAnimation()
                                }
                            }
                        } else {
                            // This is the slow path, taken when updates are more than 1500 ms
                            // apart. It snapshots the count and waits one window. If no newer
                            // update raised the count, it hands timer tracking to the one-second
                            // poller.
                            val prevCount = countMap[key] ?: 0
                            delay(debounceMs)
                            val currentCount = countMap[key] ?: 0
                            if (currentCount == prevCount) {
                                startPendingJob(
                                    context,
                                    sbn
                                )
                            }
                        }
                        // Both debounce paths end by showing the recording view and the playback
                        // island.
                        showRecordingView()
                        IslandAnimator.showPlaybackView()
                    }
                }
            } else {
                // Without a content view, state comes from the action buttons and the notification
                // text instead.
                val actions = sbn.notification?.actions
                if (actions == null) return
                // Check for STOP button
                var hasStopAction = false
                for (action in actions) {
                    val actionText = action.title.toString().lowercase()
                    // Every action is checked; when several match, the last one becomes
                    // stopAction.
                    if (CallKeywordMatcher.containsKnownTerm(actionText)) {
                        stopAction = action
                        hasStopAction = true
                    }
                }
                withContext(Dispatchers.Main) {
                    // Show or hide notch logo based on STOP button
                    NotchLayoutHolder.notchLogo?.visibility = if (hasStopAction) View.VISIBLE else View.GONE

                    // The time is taken from the notification text; without it, the timer views
                    // are hidden.
                    if (subText != null && timeRegex.containsMatchIn(subText)) {
                        MyAccesibilityService.tvRecordTitle?.text = NotificationHelper.extractTime(subText)
                        NotchLayoutHolder.notifSenderText?.text = NotificationHelper.extractTime(subText)
                        NotchLayoutHolder.notifSenderText?.visibility = View.VISIBLE
                        MyAccesibilityService.tvRecordTitle?.visibility = View.VISIBLE
                    } else {
                        MyAccesibilityService.tvRecordTitle?.visibility = View.INVISIBLE
                        NotchLayoutHolder.notifSenderText?.visibility = View.GONE
                    }

                    // && binds tighter than ||, so this means paused wording in the text or paused
                    // wording in the title.
                    if (subText != null && subText.contains("paused", ignoreCase = true) || title != null && title.contains("paused", ignoreCase = true)) {
                        waveformController?.stop()
                        MyAccesibilityService.recordLottie?.pauseAnimation()
                        NotchLayoutHolder.notchMainLottie?.pauseAnimation()
                        NotchLayoutHolder.lottieAnimation?.pauseAnimation()
                    } else {
                        showRecordingView()
                    }
                    IslandAnimator.showPlaybackView()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true for a known recorder whose package matches case-insensitively and whose channel
     * matches. Otherwise a keyword must appear in both the package name and the channel id. For
     * example, with keyword "recorder", package "x.recorder" and channel "recorder_ch" match, but
     * channel "default" does not. A missing channel id is treated as an empty string.
     */
    fun isVoiceRecorder(
        sbn: StatusBarNotification,
        voiceRecorderKeywords: List<String>,
        knownRecorders: List<VoiceRecordingNotifDataClass>,
    ): Boolean {
        try {
            val packageName = sbn.packageName
            val channelId = sbn.notification.channelId ?: ""
            val known = knownRecorders.firstOrNull {
                it.pkgname.equals(packageName, ignoreCase = true) && it.containsChannelId(channelId)
            }
            if (known != null) {
                return true
            }
            for (keyword in voiceRecorderKeywords) {
                if (packageName.contains(keyword, ignoreCase = true) && channelId.contains(keyword, ignoreCase = true)) {
                    return true
                }
            }
            return false
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Applies isVoiceRecorder with the keyword list from CallKeywordMatcher and the known-recorder
     * list.
     */
    fun StatusBarNotification.isVoiceRecordingNotification(): Boolean {
        return isVoiceRecorder(this, CallKeywordMatcher.voiceRecorderKeywords(), VoiceRecordingNotifDataClass.list)
    }

    /**
     * Returns the views to an idle "0:00" state and clears the per-recording fields, so the next
     * notification starts from scratch.
     */
    suspend fun reset() {
        MyAccesibilityService.tvRecordTitle?.text = "0:00"
        NotchLayoutHolder.notifSenderText?.text = "0:00"
        MyAccesibilityService.tvRecordTitle?.visibility = View.INVISIBLE
        NotchLayoutHolder.notifSenderText?.visibility = View.GONE
        waveformController?.stop()
        NotchLayoutHolder.notchWaveformView?.clearAmplitudes()
        MyAccesibilityService.waveformView?.clearAmplitudes()
        // Dropping the controller makes showRecordingView build a fresh one bound to the current
        // views.
        waveformController = null
        pendingJob?.cancel()
        pendingJob = null
        currentText = null
        repeatCount = 0
        lastSeenTime = 0L
        isTimerVisible = false
        stopAction = null
        MyAccesibilityService.recordLottie?.clearAnimation()
        NotchLayoutHolder.notchMainLottie?.clearAnimation()
        NotchLayoutHolder.lottieAnimation?.clearAnimation()
        MyAccesibilityService.recordLottie?.visibility = View.GONE
        MyAccesibilityService.waveformView?.visibility = View.GONE
        NotchLayoutHolder.notchMainLottie?.visibility = View.GONE
        NotchLayoutHolder.notchWaveformContainer?.visibility = View.GONE
        // Clearing the stop buttons and the flag means the next notification must rediscover its
        // own stop controls.
        clickableViews.clear()
        hasStopButton = false
        try {
            NotchLayoutHolder.overlayFrame?.removeAllViews()
        } catch (_: Exception) {
        }
    }

    /**
     * Prefers the expanded layout and falls back to the compact one, inflating it into a throwaway
     * FrameLayout parent. Any exception leaves the list partial or empty rather than failing.
     */
    fun extractTexts(
        notification: Notification,
        context: Context,
    ): List<String> {
        val list = mutableListOf<String>()
        try {
            val template: RemoteViews? = notification.bigContentView ?: notification.contentView
            clickableViews.clear()
            template?.let { collectViewText(it.apply(context, FrameLayout(context)), list, clickableViews) }
        } catch (_: Exception) {
        }
        return list
    }

    fun collectViewText(
        view: View?,
        list: MutableList<String>,
        clickables: MutableList<View>,
    ) {
        if (view == null) return
        val context = view.context
        var idName = "UNKNOWN_ID"
        try {
            // An id of -1 is View.NO_ID. getResourceEntryName throws for ids it cannot resolve,
            // which leaves "UNKNOWN_ID".
            idName = if (view.id != -1) context.resources.getResourceEntryName(view.id) else "NO_ID"
        } catch (_: Exception) {
        }
        val stopIds = setOf(
            "toggle_finish", "buttonStop", "save", "stop",
            "notification_stop", "btSave", "iv_notification_stop", "ib_save", "quick_panel_save", "iv_stop",
            "save_btn_area"
        )
        // The id comparison ignores case. A match sets the shared hasStopButton flag as well as
        // recording the view.
        if (stopIds.any { idName.equals(it, ignoreCase = true) }) {
            hasStopButton = true
            clickables.add(view)
        }
        if (view is TextView) {
            if (NotificationHelper.isReadable(view)) {
                val text = view.text?.toString() ?: ""
                // Clock-shaped texts are always kept; other texts are kept unless ignoredTextRegex
                // finds a match in them.
                if (text.isNotEmpty() && NotificationHelper.clockRegex.matches(text)) {
                    list.add(text)
                } else if (!NotificationHelper.ignoredTextRegex.containsMatchIn(text)) {
                    list.add(text)
                }
            }
        } else if (view is ViewGroup) {
            // Recursion visits children in layout order. The list therefore follows screen order,
            // which matters because callers take the first matching text.
            for (i in 0 until view.childCount) {
                collectViewText(view.getChildAt(i), list, clickables)
            }
        }
    }

    /**
     * Iterates over a snapshot copy, so clearing clickableViews during the clicks cannot break the
     * loop. Each click is wrapped in its own try, so one failure does not stop the rest.
     */
    fun clickClickableViews() {
        val iterator = clickableViews.toList().iterator()
        while (iterator.hasNext()) {
            try {
                iterator.next().performClick()
            } catch (_: Exception) {
            }
        }
    }
}
