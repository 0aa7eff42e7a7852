/*
 * Bundles a required StatusBarNotification with a nullable NotificationListenerService RankingMap
 * so both travel as one value.
 */
package com.zentenix.notchscreenviex.Models

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

data class QueuedNotificationModel(
    val sbn: StatusBarNotification,
    val ranking: NotificationListenerService.RankingMap?
)
