/*
 * Delegates to NotificationFilter.loadLargeIcon with the application context and the posted
 * notification, and returns its result.
 */
package com.zentenix.notchscreenviex.service

import android.service.notification.StatusBarNotification
import app.notch2.NotificationFilter

internal suspend fun processNotificationTask(service: FloatingNotifService, sbn: StatusBarNotification) =
    NotificationFilter.loadLargeIcon(service.applicationContext, sbn)
