/*
 * Reads fields and extras of a posted StatusBarNotification through extension functions. Missing
 * values become empty strings, zero or false, so callers can use them without null checks. prepare
 * forces the extras to unparcel once, and the readers then each look up a single key. Every reader
 * reaches the extras through safe calls, so a notification without extras yields the default
 * value.
 */
package app.notch2

import android.app.Notification
import android.service.notification.StatusBarNotification

object NotificationExtensions {

    /**
     * Reads the notification's extras once (Bundle.size unparcels them), so a bad parcel fails
     * here, inside the caller's try, before the readers below are used.
     */
    fun prepare(sbn: StatusBarNotification) {
        sbn.notification?.extras?.size()
    }

     fun StatusBarNotification.isCallCategory(): Boolean {
         return notification?.category == Notification.CATEGORY_CALL
     }


    /**
     * True when the normal, expanded or heads-up custom RemoteViews is set.
     */
    fun StatusBarNotification.hasContentView(): Boolean {
        return notification?.contentView != null ||
                notification?.bigContentView != null ||
                notification?.headsUpContentView != null

    }
     fun StatusBarNotification.getWhen(): Long? {
         return notification?.`when`
     }

     /**
      * Compared with true, so a missing or non-Boolean extra reads as false.
      */
     fun StatusBarNotification.isShowWhen(): Boolean {
         return notification?.extras?.get(Notification.EXTRA_SHOW_WHEN) == true
     }

     fun StatusBarNotification.getProgress(): Int? {
         // A missing or non-Int progress extra gives 0.
         return (notification?.extras?.get(Notification.EXTRA_PROGRESS) as? Int) ?: 0
     }

     fun StatusBarNotification.getProgressMax(): Int? {
         // Uses the same default of 0 as getProgress.
         return (notification?.extras?.get(Notification.EXTRA_PROGRESS_MAX) as? Int) ?: 0
     }

    fun StatusBarNotification.isCountDown(): Boolean? {
        // Reads the countdown flag by its raw key; anything other than Boolean true gives false.
        return notification?.extras?.get("android.chronometerCountDown") == true
    }

    fun StatusBarNotification.isChronometerShown(): Boolean {
        // Accepts the flag whether it is stored as a Boolean or as text equal to "true".
        if (notification?.extras?.get(Notification.EXTRA_SHOW_CHRONOMETER)?.toString() == "true") return true

        if (notification?.extras?.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) == true) return true

        return false
    }


     fun StatusBarNotification.getTitle(): String {
         // getString gives null when the title is a CharSequence that is not a String, such as
         // styled text, so the second read takes that value's plain string; if both are empty the
         // result is "".
         val title = notification.extras?.getString(Notification.EXTRA_TITLE)
         return if (!title.isNullOrEmpty()) title
         else notification.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
     }

     fun StatusBarNotification.getText(): String {
         val sicon = notification.extras?.getString(Notification.EXTRA_TEXT)
         return if (!sicon.isNullOrEmpty()) sicon
         else notification.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
     }

     fun StatusBarNotification.getBigText(): String {
         // Read as a CharSequence only, so styled big text loses its spans in the returned string.
         val bigText = notification?.extras?.getCharSequence(Notification.EXTRA_BIG_TEXT)
         return bigText?.toString() ?: ""
     }
    fun StatusBarNotification.getChannelId(): String? {
        return notification?.channelId
    }

     fun StatusBarNotification.getCategory(): String? {
         return notification?.category
     }

    fun StatusBarNotification.getCallType(): Int? {
        // Bundle.getInt gives 0 when the key is missing; null comes back only when the
        // notification or its extras are null.
        return notification?.extras?.getInt("android.callType")
    }
     fun StatusBarNotification.getTickerText(): String? {
         return notification?.tickerText?.toString()
     }

}
