package app.notch2

import android.app.Notification
import android.content.Context
import android.service.notification.StatusBarNotification
import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenviex.Models.AlarmNotificationDataClass
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A clock app's alarm rings: the post side of what FloatingNotifService.onNotificationRemoved
 * resets. The notification counts as a ringing alarm by the removal's own test, isRingingAlarm; it
 * is kept for the alarm's Snooze and View actions, the alarm state is
 * set, and the small alarm view shows the alarm's time. The live alerts screen's alarm switch
 * turns it off.
 */
suspend fun showAlarmNotification(sbn: StatusBarNotification, context: Context) {
    if (!NotchPreferences.isAlarmNotch(context)) return
    val extras = sbn.notification?.extras ?: return
    val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    if (!isRingingAlarm(sbn.packageName, sbn.notification.channelId ?: "", title, text)) return
    val known = AlarmNotificationDataClass.list.firstOrNull { it.pkgname == sbn.packageName }

    NotificationHelper.cachedNotifications = listOf(sbn)
    NotchStateStore.setAlarmActive(true)
    NotchStateStore.setAlarmInfo(known)
    NotchStateStore.setAlarmLabel(title ?: "")
    NotchStateStore.setAlarmRinging(true)
    // The alarm's time as its notification writes it ("7:30 AM" gives "7:30"), else its title.
    val time = listOfNotNull(text, title).firstOrNull { Regex("\\d{1,2}:\\d{2}").containsMatchIn(it) }
        ?.let { NotificationHelper.extractTime(it) } ?: title ?: ""
    withContext(Dispatchers.Main) {
        MyAccesibilityService.alarmTime?.text = time
        IslandAnimator.showAlbumArt()
    }
}

/**
 * Whether a clock or alarm app's notification is its ringing alarm, the test by which a removal
 * resets the alarm island. Known alarm apps: unless the channel contains or equals the app's
 * timer or stopwatch channel, or the notification had no text and its title holds no digit.
 * Other apps: unless the title is in the first keyword list (a null title becomes the text
 * "null" here) or the channel looks like a countdown, stopwatch or non-firing timer.
 */
fun isRingingAlarm(packageName: String, channelId: String, title: String?, text: String?): Boolean {
    val known = AlarmNotificationDataClass.list.firstOrNull { it.pkgname == packageName }
    return if (known != null) {
        !(channelId.contains(known.timerchannelid, true) || channelId.equals(known.watchchannelid, true)
                || text == null && (title == null || !Regex("\\d").containsMatchIn(title)))
    } else {
        !CallKeywordMatcher.isTitleInFirstList(title.toString())
                && !(channelId.contains("count_down", true) || channelId.contains("stopwatch", true)
                || channelId.contains("timer", true) && !channelId.contains("firing", true))
    }
}
