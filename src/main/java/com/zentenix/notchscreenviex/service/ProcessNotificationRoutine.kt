/*
 * Filters one posted notification and, if it gets through, queues it and drains the queue through
 * NotificationProcessor. isCategory starts from NotificationFilter.matchesNotification and means
 * skip. A maps navigation case can set it, and a channel-id and label check can clear it again.
 * Any true value at the end returns early. Each call sends its own item and then empties the whole
 * channel, so items left by earlier calls are handled too.
 */
package com.zentenix.notchscreenviex.service

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.notch2.NotificationFilter
import app.notch2.NotificationProcessor
import app.recorder.CallKeywordMatcher
import app.recorder.CallKeywordMatcher.isTitleInFirstList
import com.zentenix.notchscreenviex.Models.AlarmNotificationDataClass
import com.zentenix.notchscreenviex.Models.QueuedNotificationModel
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel

suspend fun FloatingNotifService.processNotificationRoutine(
    service: FloatingNotifService,
    incomingMessage2: Ref.ObjectRef<String?>,
    incomingTitle: Ref.ObjectRef<String?>,
    sbn: StatusBarNotification,
    incomingMessage: Ref.ObjectRef<String?>,
    packageName: String?,
    tag: String?,
    extraText: CharSequence?,
    actionTitle: String?,
    notificationChannelId: String?,
    notification: Notification?,
    isCategoryOk: Boolean,
    notificationActions: Array<Notification.Action>?,
    channel: Channel<QueuedNotificationModel>,
    currentRanking: NotificationListenerService.RankingMap,
) {
    var isCategory = NotificationFilter.matchesNotification(
        service.getAppContext(), incomingMessage2.element, incomingTitle.element,
        sbn, incomingMessage.element, packageName, tag, extraText, actionTitle,
        notificationChannelId
    )

    if (!isCategory) {
        try {
            // A maps navigation notification with no second message, or a blank one, is
            // also skipped.
            if (incomingMessage2.element == null || incomingMessage2.element?.isBlank() == true) {
                // Lowercasing lets package and category match in any case; these locals shadow the
                // parameter and the outer names.
                val packageName = packageName?.lowercase()
                val category = notification?.category?.lowercase()
                if (packageName == "com.google.android.apps.maps" && category == "navigation") {
                    isCategory = true
                }
            }
        } catch (_: Exception) {
        }
    }
    // With maps navigation off on the live alerts screen, a maps app's navigation is not shown.
    if ((packageName == "com.google.android.apps.maps" || packageName == "ru.yandex.yandexmaps") &&
        notification?.category == "navigation" && !NotchPreferences.isMapNavigationEnabled(service.getAppContext())) return
    try {
        // AlarmNotificationDataClass.list supplies per-package timer and watch channel ids; a
        // package listed there uses them in place of the generic channel checks.
        val appModelNew = AlarmNotificationDataClass.list
            .firstOrNull { sbn.packageName == it.pkgname }

        // For a listed package, expression is true only when the channel id is present, does not
        // contain its timer channel id and differs from its watch channel id, all ignoring case.
        val expression = when {
            appModelNew != null ->
                notificationChannelId != null &&
                        !notificationChannelId.contains(
                            appModelNew.timerchannelid, true
                        ) && !(notificationChannelId.equals(appModelNew.watchchannelid, true))

            // Otherwise a message that isTitleInFirstList accepts forces false.
            incomingMessage2.element.isTitleInFirstList() -> false
            // Otherwise the channel id must avoid count_down and stopwatch, and may contain timer
            // only together with firing: "timer_firing" gives true, "timer_done" false, and a null
            // id false.
            notificationChannelId != null &&
                    !notificationChannelId.contains(
                        "count_down", true
                    ) &&
                    !notificationChannelId.contains(
                        "stopwatch", true
                    ) &&
                    (!notificationChannelId.contains(
                        "timer", true
                    ) || notificationChannelId.contains(
                        "firing", true
                    )) -> true

            else -> false
        }

        // The override runs only when isCategoryOk, expression and isCategory all hold; an
        // exception anywhere in this block leaves isCategory as it was.
        if (isCategoryOk &&
            expression &&
            isCategory
        ) {
            // A skipped notification is let through again when a secondary label appears in the
            // message or title, or when it has exactly one action; a null message or title matches
            // no label.
            isCategory = when {
                CallKeywordMatcher.getSecondaryLabels().any { incomingMessage2.element?.contains(it, true) == true } -> false
                CallKeywordMatcher.getSecondaryLabels().any { incomingTitle.element?.contains(it, true) == true } -> false
                else -> notificationActions?.size != 1
            }
        }
    } catch (_: Exception) {
    }
    // When skipped, nothing is cancelled, queued or processed.
    if (isCategory) return


    try {
        val channelId = notification?.channelId
        // The match ignores case, and a cancelled notification is still queued and processed
        // below.
        if (channelId != null && channelId.contains("AlertWindowNotification", true)) {
            service.cancelNotification(sbn.key)
        }
    } catch (_: Exception) {
    }

    try {
        // A failing send is only logged, and the drain loop runs regardless.
        channel.send(
            QueuedNotificationModel(
                sbn,
                currentRanking
            )
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Drain the queue one notification at a time
    while (true) {
        // tryReceive does not suspend, so the loop ends as soon as the channel is empty; an error
        // in one item does not stop the rest.
        val notification = channel.tryReceive().getOrNull() ?: break
        try {
            NotificationProcessor.processNotification(notification.sbn, notification.ranking)
        } catch (e: Exception) {
        }
    }
}
