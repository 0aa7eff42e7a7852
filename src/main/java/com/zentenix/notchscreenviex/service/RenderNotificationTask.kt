/*
 * Passes the notification payload and the application context to
 * NotificationHelper.collectNotificationTexts and returns its result.
 */
package com.zentenix.notchscreenviex.service

import android.service.notification.StatusBarNotification
import app.notch2.NotificationHelper

internal suspend fun renderNotificationTask(sbn: StatusBarNotification, service: FloatingNotifService) =
    NotificationHelper.collectNotificationTexts(sbn.notification, service.applicationContext)
