package app.notch

import android.content.Context
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Extracts the display texts from the notification of [sbn].
 */
suspend fun ProcessNotificationAsync(sbn: StatusBarNotification, context: Context): List<String> = withContext(Dispatchers.IO) {
    // Text extraction runs on the IO dispatcher, keeping the caller's thread free.
    ScreenRecordNotifHandler.extractTexts(sbn.notification, context)
}
