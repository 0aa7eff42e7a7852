/*
 * Decides whether a posted status-bar notification should be shown in the floating view and hands
 * its fields to the display code. Within one post() call, reads and extras lookups run on the
 * caller's context, preference checks and state building run on Dispatchers.IO, and startup and
 * display calls run on Dispatchers.Main. The returns before floatingNotifProcessor end the call
 * early, and then no package label is stored. The companion's notificationManager is shared by
 * every poster and set on first use.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import android.app.NotificationManager
import android.os.SystemClock
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import app.notch.NotificationIslandHandler
import app.notch.ScreenRecordNotifHandler
import app.notch.VoiceRecordingDetector
import app.recorder.CallKeywordMatcher
import settings.SettingsStore

class FloatingNotifService : NotificationListenerService() {

    companion object {
        /**
         * Filled lazily by the first post() that finds it null and then reused by every later
         * poster.
         */
        var notificationManager: NotificationManager? = null
    }

    /**
     * Each instance wraps one notification and its ranking snapshot; rankingMap may be null, and
     * the channel is then looked up through notificationManager.
     */
    class NotificationPoster(private val notification: StatusBarNotification, private val service: FloatingNotifService, private val rankingMap: NotificationListenerService.RankingMap?) {
        suspend fun post() {
            // A null package name ends the call before anything else runs.
            val savedPackage = notification.packageName ?: return
            var label = savedPackage

            try {
                val displayNotification = notification.notification
                val extras = displayNotification?.extras ?: android.os.Bundle.EMPTY

                val timer = NotificationIslandHandler.isTimerApp(notification)
                val category = SettingsStore.isRelevantChannel(notification)

                // A missing "android.progress" extra, or one that is not an Int, counts as 0.
                val i = extras.get("android.progress") as? Int?: 0
                val preventDisplay1 = withContext(Dispatchers.IO) { checkDisplayFlag(service) }
                // With progress 50, no timer, no relevant channel and checkDisplayFlag false, the
                // call returns here; a progress of 0 or any of those three being true lets it
                // continue.
                if (!category && !preventDisplay1 && i != 0 && !timer){
                    return
                }

                // Throws if the notification object is null; the outer catch then ends the call
                // without displaying or storing a label.
                val displayNotification1 = displayNotification!!

                var title: String?
                val text1: String?
                val subText: String?
                val template: String?

                title = extras.getString(Notification.EXTRA_TITLE)
                // Bundle.getString yields null when the extra holds a non-String CharSequence, so
                // the title is also read as a CharSequence for the fallback further down.
                text1 = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
                var text3 = extras.getString(Notification.EXTRA_TEXT)
                val text4 = extras.getCharSequence(Notification.EXTRA_TEXT)
                subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString()
                val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                template = extras.getString(Notification.EXTRA_TEMPLATE)

                val category1 = displayNotification1.category
                val actions1 = displayNotification1.actions
                val notificationChannelId1 = displayNotification1.channelId
                // An unbounded channel, so sends into it never suspend.
                val deferred = kotlinx.coroutines.channels.Channel<Any?>(Channel.UNLIMITED)

                if (notificationManager == null) {
                    notificationManager = service.getSystemService("notification") as NotificationManager
                }

                val isVoiceRecording = withContext(Dispatchers.IO) {
                    checkShownInIsland(service)
                }
                val isAlarmSet = NotificationIslandHandler.isAlarmOrClockApp(notification)
                val isStopwatchSet = NotificationIslandHandler.isStopwatchApp(notification)
                val isTimerRunning = ScreenRecordNotifHandler.isScreenRecordNotif(notification)
                val screenrecorder = VoiceRecordingDetector.isRecordingNotification(notification)
                if (screenrecorder || isTimerRunning) VoiceRecordingDetector.setElapsedTime(SystemClock.elapsedRealtime())

                // For example, a "MediaStyle" template from any package sets progress to true.
                val mediastyle = savedPackage.startsWith("com.android.mediacenter", ignoreCase = true) || (template?.contains("MediaStyle") == true)
                // Packages whose names start with "music" also count, but only when they supply a
                // custom content or big content view.
                val progress = if (!mediastyle && savedPackage.startsWith("music", ignoreCase = true) && (displayNotification1.contentView != null || displayNotification1.bigContentView != null)) {
                    true
                } else {
                    mediastyle
                }

                val isCallPackage = CallKeywordMatcher.isCallPackage(savedPackage)

                // Failures while filtering do not block showing the notification
                try {
                    // Call and message categories are both treated as always worth showing,
                    // through category2.
                    val text6 = category1 == Notification.CATEGORY_CALL

                    val text7 = category1 == Notification.CATEGORY_MESSAGE

                    val category2 = text6 || text7

                    val flags = displayNotification1.flags

                    // The channel from the ranking snapshot is preferred; the NotificationManager
                    // lookup by channel id is used only when the ranking is missing or gives no
                    // channel.
                    val importance1 = NotificationListenerService.Ranking().let { r ->
                        if (rankingMap?.getRanking(notification.key, r) == true) r.channel else null
                    } ?: notificationManager?.getNotificationChannel(notificationChannelId1)

                    val text8 = importance1 != null &&
                            (importance1.importance == NotificationManager.IMPORTANCE_LOW || importance1
                                .importance == NotificationManager.IMPORTANCE_MIN)

                    // An ongoing or no-clear flag counts as low priority in the same way as a LOW
                    // or MIN channel importance.
                    val text9 = (flags and Notification.FLAG_ONGOING_EVENT) != 0 ||
                            (flags and Notification.FLAG_NO_CLEAR) != 0

                    val text10 = (text8 || text9)
                    // Sound, vibration or the default sound flag marks the notification as
                    // audible.
                    val text11 = displayNotification1.sound != null ||
                            displayNotification1.vibrate != null ||
                            ((displayNotification1.defaults and Notification.DEFAULT_SOUND) != 0)

                    // Map apps are always shown, Yandex Maps only with an expanded view
                    val expandedView = savedPackage == "com.google.android.apps.maps" ||
                            savedPackage == "ru.yandex.yandexmaps" && displayNotification1.bigContentView != null

                    val webpages = withContext(Dispatchers.IO) {
                        buildNotificationState(title, text3, bigText, savedPackage, category1, template)
                    }

                   // For this package without an expanded view, expandedView above is false, so
                   // the startup call runs here and the notification still has to pass the other
                   // checks.
                   if (savedPackage == "ru.yandex.yandexmaps" && displayNotification1.bigContentView == null){
                       withContext(Dispatchers.Main) { floatingNotifStartup() }
                   }

                    // Silent notifications are skipped unless one of the other checks applies
                    val pick = expandedView ||
                            !(text10 && !text11)
                                || progress ||
                                category2 || isAlarmSet ||
                                isStopwatchSet || timer || webpages || isTimerRunning || screenrecorder || category

                    // Returning here ends post() itself, so neither display nor label storage
                    // happens. An exception thrown in this block instead falls through to display.
                    if (!pick) return
                } catch (e: Exception) {
                }

                var storedImportance: Any? = null

                // Fallbacks apply in order: the title comes from the CharSequence title, and the
                // text comes from the CharSequence text and then from the big text.
                if (title == null && text1 != null) {
                    title = text1.toString()
                }
                if (text3 == null && text4 != null) {
                    text3 = text4.toString()
                }
                if (text3 == null && bigText != null) {
                    text3 = bigText.toString()
                }


                // Every gathered value goes to the display code on the main dispatcher, including
                // values unused above, such as deferred and storedImportance.
                withContext(Dispatchers.Main) {
                    floatingNotifProcessor(
                        service = service,
                        category = category,
                        notification = notification,
                        savedPackage = savedPackage,
                        notificationChannelId = notificationChannelId1,
                        title = title,
                        text = text3,
                        storedImportance = storedImportance,
                        notificationExtras = extras,
                        isVoiceRecording = isVoiceRecording,
                        displayNotification = displayNotification1,
                        isCallPackage = isCallPackage,
                        category1 = category1,
                        progress = progress,
                        isAlarmSet = isAlarmSet,
                        isStopwatchSet = isStopwatchSet,
                        timer = timer,
                        isTimerRunning = isTimerRunning,
                        screenrecorder = screenrecorder,
                        template = template,
                        bigText = bigText,
                        subText = subText,
                        actions = actions1,
                        deferred = deferred,
                        rankingMap = rankingMap
                    )
                }
            } catch (e: Exception) {
                return
            }

            // The package manager lookup supplies the app label. If the lookup fails, the package
            // name is kept.
            label = try {
                // getApplicationInfo throws for a package that is not installed; the catch below
                // then keeps the package name as the label.
                service.packageManager.getApplicationLabel(
                    service.packageManager.getApplicationInfo(
                        savedPackage,
                        0
                    ),
                ).toString()
            } catch (e: Exception) {
                savedPackage
            }

            try {
                // Failures in storing the label are ignored, so post() always completes normally
                // once display has run.
                NotchPreferences.storePackageLabel(service.context, savedPackage, label)
            } catch (e: Exception){}
        }
    }
}
