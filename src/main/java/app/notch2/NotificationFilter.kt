package app.notch2

import android.app.NotificationManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlin.jvm.internal.Ref

/**
 * Returns true for low-importance, do-not-disturb and call-style notifications.
 */
suspend fun notificationFilter(rankingMap: NotificationListenerService.RankingMap?, sbn: StatusBarNotification, packageName: Ref.ObjectRef<String?>, category: String?, title: CharSequence?, message: CharSequence?, isMissedCall: Boolean, isCallStyle: Ref.BooleanRef, style: String?): Boolean {
    val ranking = NotificationListenerService.Ranking()
    // Without a ranking entry the importance counts as 3, which is not low, so such notifications
    // pass this check.
    val importance = if (rankingMap?.getRanking(sbn.key, ranking) == true) ranking.importance else 3 // IMPORTANCE_DEFAULT
    val lowImportance = importance < 3
    // With the bypass preference on, do-not-disturb never filters; a null notification manager
    // also counts as active do-not-disturb.
    val dndFilter = if (!NotchPreferences.isShowWhenDnd(MyAccesibilityService.getAppContext())) {
        val notificationManager = FloatingNotifService.getNotificationManager()
        // Any filter other than ALL means do-not-disturb is active
        notificationManager?.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
    } else false

    // Several call checks below require exactly two actions, as a missed-call notification usually
    // offers two buttons.
    val actionsSize = NotificationProcessor.activeActions?.size ?: 0

    val isMessengerMissedCall = NotificationProcessor.currentPackage == "com.facebook.orca" && CallKeywordMatcher.containsCallKeyword(packageName.element)
    // A match here needs an "audio" package keyword, a missed keyword, a category without "msg"
    // and exactly two actions.
    val isCall = (packageName.element?.let { it.contains("audio", ignoreCase = true) } == true && CallKeywordMatcher.containsMissedKeyword(packageName.element.toString())) &&
            !(category != null && category.contains("msg", ignoreCase = true)) && actionsSize == 2
    val isZaloMissedCall = NotificationProcessor.currentPackage == "com.zing.zalo" &&
            (title != null && title.contains("[Missed", ignoreCase = true)) &&
            (title != null && title.contains("call]", ignoreCase = true)) &&
            actionsSize == 2
    // Both a call keyword and a missed keyword are needed, taken from either the message or the
    // title, plus a "call" category.
    val isWhatsAppCall = (NotificationProcessor.currentPackage == "com.whatsapp" || NotificationProcessor.currentPackage == "com.whatsapp.w4b") &&
            (CallKeywordMatcher.containsCallKeyword(message.toString()) || CallKeywordMatcher.containsCallKeyword(title.toString())) &&
            (CallKeywordMatcher.containsMissedKeyword(message.toString()) || CallKeywordMatcher.containsMissedKeyword(title.toString())) &&
            (category != null && category.contains("call", ignoreCase = true))
    val isTelegramCall = NotificationProcessor.currentPackage == "org.telegram.messenger" && CallKeywordMatcher.containsCallKeyword(message.toString()) && CallKeywordMatcher.containsMissedKeyword(message.toString()) &&
            category != null && category.contains("msg", ignoreCase = true) && actionsSize == 2
    // The text comparison is literal English, so only the isMissedCall flag and category carry
    // this check in other languages.
    val isGooglePhoneMissedCall = isMissedCall && message != null && message.contains("Missed call", ignoreCase = true) && category != null && category.contains("call", ignoreCase = true) && actionsSize == 2
    val instagramCall = listOf("com.instagram.android", "com.instagram.lite").contains(NotificationProcessor.currentPackage) && (style != null && style.contains("BigTextStyle", ignoreCase = true)) &&
            (category != null && category.contains("call", ignoreCase = true)) && actionsSize == 2
    // The caller reads isCallStyle back, so it is set before returning even when another check
    // already filters the notification.
    isCallStyle.element = instagramCall

    // Any single true condition filters the notification.
    return (dndFilter ||
           isMessengerMissedCall ||
           isCall ||
           isZaloMissedCall ||
           isWhatsAppCall ||
           isTelegramCall ||
           isGooglePhoneMissedCall ||
           isCallStyle.element ||
           lowImportance)
}
