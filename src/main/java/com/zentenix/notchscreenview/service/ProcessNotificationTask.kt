/*
 * Loads the large icon of a status bar notification as a bitmap through the notification filter;
 * the result may be null.
 */
package com.zentenix.notchscreenview.service

import android.graphics.Bitmap
import android.service.notification.StatusBarNotification
import app.notch2.NotificationFilter

private suspend fun FloatingNotifService.ProcessNotificationTask(
    sbn: StatusBarNotification
): Bitmap? = NotificationFilter.loadLargeIcon(applicationContext, sbn)
