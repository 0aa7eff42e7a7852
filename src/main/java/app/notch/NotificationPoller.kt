/*
 * Keeps the notch timer in step with a screen-recording notification. Each pass extracts texts off
 * the main thread and picks the first clock-shaped text. When that text is new, it is stored in
 * ScreenRecordNotifHandler and, on the main thread, shown in the closeIcon view. The stored text
 * is shared with other callers, so a value set elsewhere also counts as unchanged here.
 */
package app.notch

import android.content.Context
import android.service.notification.StatusBarNotification
import app.notch2.NotchLayoutHolder
import app.notch2.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Polls the notification texts every 1 second; cancels the scope when a text
// contains "pause" or the clock text stays unchanged 3 times in a row.

suspend fun CoroutineScope.NotificationPoller(sbn: StatusBarNotification, context: Context) {
    var failureCount = 0

    while (isActive) {
        delay(1000) // wait 1 second

        val texts = withContext(Dispatchers.IO) {
            ScreenRecordNotifHandler.extractTexts(sbn.notification, context)
        }

        val toDisplay = texts.firstOrNull { NotificationHelper.getClockRegex().matches(it) }

        if (toDisplay != null) {
            val notifText = toDisplay
            // A pass that finds "00:00" or no clock text skips every check, including pause
            // detection. Such passes never change failureCount and never end the loop.
            if (notifText != "00:00") {

                if (notifText == ScreenRecordNotifHandler.getNotifText()) {
                    failureCount++
                } else {
                    ScreenRecordNotifHandler.setNotifText(notifText)
                    withContext(Dispatchers.Main) {
                        NotchLayoutHolder.closeIcon?.setText(NotificationHelper.formatTimer(notifText))
                    }
                    failureCount = 0
                }

                // Pause detection
                if (texts.any { it.contains("pause") }) {
                    this.cancel()
                }

                // Failure tracking
                if (failureCount >= 3) {
                    this.cancel()
                }
            }
        }
    }
}
