package app.notch

import android.service.notification.StatusBarNotification

/**
 * Keys of the media notifications held by the island, and the clock-app tests used when
 * notifications are shown or cleared.
 */
object NotificationIslandHandler {
    // Key of the media notification waiting for the media view, and of the one shown as album art.
    var pendingKey: String? = null
    var lastKey: String? = null

    /** A countdown timer: channel "count_down", or "timer" but not a ringing ("firing") timer. */
    fun isTimerApp(sbn: StatusBarNotification): Boolean {
        val channelId = sbn.notification?.channelId ?: return false
        return channelId.contains("count_down", true) ||
                (channelId.contains("timer", true) && !channelId.contains("firing", true))
    }

    fun isStopwatchApp(sbn: StatusBarNotification): Boolean {
        val channelId = sbn.notification?.channelId ?: ""
        return channelId.contains("stopwatch", true) || sbn.packageName.contains("stopwatch", true)
    }

    fun isAlarmOrClockApp(sbn: StatusBarNotification): Boolean {
        val packageName = sbn.packageName
        return packageName.contains("alarm", true) || packageName.contains("clock", true)
    }
}
