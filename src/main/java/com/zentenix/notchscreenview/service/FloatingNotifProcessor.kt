/*
 * Decides whether a posted notification is blocked and, if not, queues it and drains the queue
 * through NotificationProcessor. The decision starts from NotificationFilter.matchesNotification.
 * A Maps navigation check can set it when the package ref is blank. A call-specific check can
 * clear it again. Each stage swallows its own exceptions, so a failing stage leaves the decision
 * as the earlier stage set it. The channel is sent to before it is drained, so one call can also
 * process items that other callers queued.
 */
package com.zentenix.notchscreenview.service

import app.notch2.NotificationProcessor
import app.notch2.NotificationFilter
import app.recorder.CallKeywordMatcher
import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.zentenix.notchscreenviex.Models.AlarmNotificationDataClass
import com.zentenix.notchscreenviex.Models.QueuedNotificationModel
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.service.FloatingNotifService

internal suspend fun FloatingNotifService.FloatingNotifProcessor(
    pkgRef: Ref.ObjectRef<String?>,
    titleRef: Ref.ObjectRef<String?>,
    sbn: StatusBarNotification,
    textRef: Ref.ObjectRef<String?>,
    channelId: String?,
    subText: String?,
    bigText: CharSequence?,
    category: String?,
    lowerText: String?,
    n: Notification?,
    isCall: Boolean,
    actions: Array<Notification.Action>?,
    channel: Channel<QueuedNotificationModel>,
    rankingMap: NotificationListenerService.RankingMap
) {
    // Declared as var because the later checks may overwrite this first verdict.
    var blockNotification =
        NotificationFilter.matchesNotification(getAppContext(),pkgRef.element,titleRef.element,sbn,textRef.element,channelId,subText,bigText,category,lowerText)

    if (!blockNotification) {
        try {
            // Maps navigation notifications without a title are blocked as well
            if (pkgRef.element == null || pkgRef.element?.isBlank() == true) {
                val mapChannelId = channelId?.lowercase()
                val mapLowerText = n?.category?.lowercase()
                if (mapChannelId == "com.google.android.apps.maps" && mapLowerText == "navigation") {
                    blockNotification = true
                }
            }
        } catch (e: Exception) {
        }
    }

    try {
        val disabledNotificationApp =
            AlarmNotificationDataClass.list.find { sbn.packageName == it.pkgname }
        // Timer, stopwatch and countdown notifications are never treated as enabled
        val isCurrentlyEnabled: Boolean = if (disabledNotificationApp != null) {
            // A matching app entry marks the notification as not enabled when lowerText is null,
            // contains the entry's timer channel id, or equals its watch channel id, all compared
            // case-insensitively.
            !(lowerText == null || lowerText.contains(disabledNotificationApp.timerchannelid, true) || lowerText.equals(disabledNotificationApp.watchchannelid, true))
        } else {
            // Because && binds tighter than ||, "timer" excludes the notification only without
            // "firing". For example, "timer_firing" stays enabled, while "timer_running" does not.
            !CallKeywordMatcher.isTitleInFirstList(pkgRef.element) && !(lowerText == null || lowerText.contains("count_down", true) || lowerText.contains("stopwatch", true) || lowerText.contains("timer", true) && !lowerText.contains("firing", true))
        }

        // Only a call that is enabled and already blocked reaches this branch. A secondary label
        // found in the package or title unblocks it.
        if (isCall && isCurrentlyEnabled && blockNotification) {
            blockNotification = if (CallKeywordMatcher.getSecondaryLabels().any { pkgRef.element?.contains(it, true) == true }) {
                false
            } else if (CallKeywordMatcher.getSecondaryLabels().any { titleRef.element?.contains(it, true) == true }) {
                false
            } else {
                // With no label match, exactly one action unblocks the call. Null actions or two
                // actions keep it blocked.
                actions == null || actions.size != 1
            }
        }
    } catch (_: Exception) { }

    // A blocked notification is neither cancelled nor queued.
    if (blockNotification) return

    try {
        // A notification on a channel whose id contains "AlertWindowNotification" is removed from
        // the shade, but it is still queued and processed below.
        if (n?.channelId != null && n.channelId.contains("AlertWindowNotification", true)) {
            cancelNotification(sbn.key)
        }
    } catch (_: Exception) { }

    try {
        // If sending fails, only the stack trace is printed, and the drain loop still runs over
        // whatever the channel holds.
        channel.send(QueuedNotificationModel(sbn, rankingMap))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Drains what the channel holds now, one notification at a time, and returns once it is empty.
    while (true) {
        val queuedItem = channel.tryReceive().getOrNull() ?: break
        try {
            NotificationProcessor.processNotification(queuedItem.sbn, queuedItem.ranking)
        } catch (_: Exception) { }
    }
}
