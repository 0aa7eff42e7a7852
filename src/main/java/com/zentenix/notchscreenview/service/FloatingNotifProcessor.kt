package com.zentenix.notchscreenview.service

import app.notch2.NotificationProcessor
import core.QueuedNotificationHandler
import utils.ThemeRegistry
import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.zentenix.notchscreenview.Models.AlarmNotificationDataClass
import com.zentenix.notchscreenview.Models.QueuedNotificationModel
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref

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
    // Blocking starts from the processor's verdict; later steps can only add blocks, except the
    // call rule below, which can lift one.
    var blockNotification =
        NotificationProcessor.shouldBlockNotification(serviceContext(),pkgRef.element,titleRef.element,sbn,textRef.element,channelId,subText,bigText,category,lowerText)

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
            AlarmNotificationDataClass.alarmApps().find { sbn.packageName == it.packageName }
        // Timer, stopwatch and countdown notifications are never treated as enabled
        val isCurrentlyEnabled: Boolean = if (disabledNotificationApp != null) {
            !(lowerText == null || lowerText.contains(disabledNotificationApp.keyword, true) || lowerText.equals(disabledNotificationApp.exactKeyword, true))
        } else {
            !ThemeRegistry.isTimerSource(pkgRef.element) && !(lowerText == null || lowerText.contains("count_down", true) || lowerText.contains("stopwatch", true) || lowerText.contains("timer", true) && !lowerText.contains("firing", true))
        }

        // A blocked call is let through when its package or title holds an allowed keyword, or
        // when it has exactly one action.
        if (isCall && isCurrentlyEnabled && blockNotification) {
            blockNotification = if (ThemeRegistry.allowedKeywords().any { pkgRef.element!!.contains(it, true) }) {
                false
            } else if (ThemeRegistry.allowedKeywords().any { titleRef.element!!.contains(it, true) }) {
                false
            } else {
                actions == null || actions.size != 1
            }
        }
    } catch (_: Exception) { }

    if (blockNotification) return

    try {
        // Notifications on an alert-window channel are dismissed from the shade but still queued
        // below.
        if (n?.channelId != null && n.channelId.contains("AlertWindowNotification", true)) {
            cancelNotification(sbn.key)
        }
    } catch (_: Exception) { }

    try {
        channel.send(QueuedNotificationModel(sbn, rankingMap))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Drains the channel in this coroutine until it is closed; the loop does not end while the
    // channel stays open.
    for (queuedItem in channel) {
        try {
            QueuedNotificationHandler.handle(queuedItem.statusBarNotification, queuedItem.rankingMap)
        } catch (_: Exception) { }
    }
}
