/*
 * Pairs a required StatusBarNotification with an optional NotificationListenerService ranking map,
 * so the two can be stored together.
 */
package com.zentenix.notchscreenview.Models

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

data class QueuedNotificationModel(
    val sbn: StatusBarNotification, val ranking: NotificationListenerService.RankingMap?
)
