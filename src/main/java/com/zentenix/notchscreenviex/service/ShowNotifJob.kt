/*
 * Collects the notification's texts on the caller's dispatcher, then passes them with the timer
 * strings to resetDisplayJob.
 */
package com.zentenix.notchscreenviex.service

import android.service.notification.StatusBarNotification
import app.notch2.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showNotifJob(
    notification: StatusBarNotification,
    service: FloatingNotifService,
    timerText: String,
    timerSubText: String,
) {
    val notif = notification.notification

    val data = NotificationHelper.collectNotificationTexts(notif, service.applicationContext)

    // resetDisplayJob changes views, which Android only allows on the main thread.
    withContext(Dispatchers.Main) {
        resetDisplayJob(notification, timerText, timerSubText, data)
    }
}
