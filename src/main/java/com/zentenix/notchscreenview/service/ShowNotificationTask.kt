/*
 * Collects the text strings of a status bar notification into a list, using the notification
 * helper and the application context.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification
import app.notch2.NotificationHelper
import com.zentenix.notchscreenviex.service.FloatingNotifService

private suspend fun FloatingNotifService.ShowNotificationTask(
    sbn: StatusBarNotification
): ArrayList<String> = NotificationHelper.collectNotificationTexts(sbn.notification, applicationContext)
