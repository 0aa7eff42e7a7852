package com.zentenix.notchscreenview.service

import app.callnotify.NotchRouter
import notch.FacebookBannerManager
import notch.GoogleBannerManager
import app.notch2.FlagStore
import app.notch2.NotchStateStore
import app.notch2.NotificationHelper
import app.notch2.PanelVisibilityController
import notchstate.SettingsStore
import notchstate.AccessibilityState2
import app.recorder.AppPreferences
import app.recorder.CallKeywordMatcher

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.zentenix.notchscreenview.Models.AlarmNotificationDataClass
import com.zentenix.notchscreenview.Models.ScreenRecordingNotifiDataClass
import com.zentenix.notchscreenview.Models.VoiceRecordingNotifDataClass

import androidx.core.graphics.drawable.toBitmap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.zentenix.notchscreenviex.service.MyAccesibilityService

@Suppress("DEPRECATION")
class FloatingNotifService : NotificationListenerService() {


    companion object {
        var instance: FloatingNotifService? = null
            private set
        var firstAction: Notification.Action? = null
        var secondAction: Notification.Action? = null
        var thirdAction: Notification.Action? = null
        var fourthAction: Notification.Action? = null
        var fifthAction: Notification.Action? = null
        var sixthAction: Notification.Action? = null
        var seventhAction: Notification.Action? = null
        var eighthAction: Notification.Action? = null
        var ninthAction: Notification.Action? = null
        var tenthAction: Notification.Action? = null
        var eleventhAction: Notification.Action? = null
        var contentIntent: PendingIntent? = null
        var deleteIntent: PendingIntent? = null
        var fullScreenIntent: PendingIntent? = null
        var replyIntent: PendingIntent? = null
        var cachedText: String? = null
        var firstNotification: StatusBarNotification? = null
        var secondNotification: StatusBarNotification? = null
        var flagOne = false
        var flagTwo = false
        var flagThree = false
        var notificationManager: NotificationManager? = null
        fun cancelNotificationsInGroup(pkgName: String, notificationKey: String, groypKey: String, isAccessibility: Boolean = false,isHeadup: Boolean = true) {
            var groupCount = 0
            var summaryKey = ""

            if (!isAccessibility && isHeadup) {
                try {
                    val activeNotifications = instance?.activeNotifications
                    if (!activeNotifications.isNullOrEmpty()) {
                        for (notif in activeNotifications) {
                            try {
                                val isGroupSummary = isGroupSummaryNotification(notif)

                                val currentGroupKey = notif.groupKey
                                val currentPackage = notif.packageName
                                val currentRealKey = notif.key

                                if (pkgName == currentPackage && groypKey == currentGroupKey) {
                                    if (isGroupSummary) {
                                        summaryKey = currentRealKey
                                    } else {
                                        groupCount++
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                instance?.cancelNotification(notificationKey)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if(groupCount < 2) {
                instance?.cancelNotification(summaryKey)
            }
            instance?.cancelNotification(notificationKey)

        }

        fun isGroupSummary(notification: Notification): Boolean {
            return notification.flags and Notification.FLAG_GROUP_SUMMARY != 0
        }
        fun isGroupSummaryNotification(sbn: StatusBarNotification): Boolean {
            return sbn.isGroup && isGroupSummary(sbn.notification)
        }
        fun cancelNotificationByKey(key: String?) {
            try {
                if (key != null) {
                    instance?.cancelNotification(key)
                }
            } catch (e: Exception) {
            }
        }
        fun formatHexColor(pixel: Int): String {
            return String.format("#%06X", 0xFFFFFF and pixel)
        }
        fun getDominantPixel(bitmap: Bitmap): Int {
            val scale = Bitmap.createScaledBitmap(bitmap, 1, 1, true)
            return scale.getPixel(0, 0).also {
                scale.recycle()
            }
        }
        fun findBitmapInView(view: View?,packageName: String): Bitmap? {
            if (view == null) return null
            val viewId = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "NO_ID"
            return when (view) {
                is ImageView -> {
                    if(packageName == "com.android.mediacenter"){
                        if (viewId == "image_cover") {
                            val drawable = view.drawable
                            if (drawable != null) {
                                val bitmap = (drawable as? BitmapDrawable)?.bitmap
                                    ?: drawable.toBitmap()
                                val pixel = getDominantPixel(bitmap)
                                val hex = formatHexColor(pixel)
                                if (hex == "#000000") {
                                    null
                                } else {
                                    bitmap
                                }
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        val drawable = view.drawable
                        drawable?.let {
                            (it as? BitmapDrawable)?.bitmap ?: it.toBitmap()
                        }
                    }
                }
                is ViewGroup -> {
                    (0 until view.childCount)
                        .asSequence()
                        .mapNotNull { findBitmapInView(view.getChildAt(it),packageName) }
                        .firstOrNull()
                }
                else -> null
            }
        }
        fun renderNotificationBitmap(notification: Notification?, context: Context?,packageName: String): Bitmap? {
            return try {
                val remoteViews = notification?.contentView ?: notification?.bigContentView
                val parent = context?.let { FrameLayout(it) }
                val inflatedView = remoteViews?.apply(context, parent)
                findBitmapInView(inflatedView,packageName)
            } catch (e: Exception) {
                null
            }
        }
    }

    var context: Context? = null
        private set
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var listenerConnected = false

    override fun onCreate() {
        super.onCreate()
        context = this.applicationContext
        instance = this
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
                instance = null
                scope.cancel()
        } catch (e: Exception) {
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        listenerConnected = true
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        listenerConnected = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        sbn?.takeIf { AppPreferences.cachedEnabled() ?: AppPreferences.isEnabled(applicationContext) }?.let {
            NotchRouter.postNotificationAsync(it, applicationContext,true)
            scope.launch { handleNotificationAsync(it, this@FloatingNotifService, rankingMap) }
        }
    }
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        sbn?.let {
            NotchRouter.postNotificationAsync(it, applicationContext,false)
            val (notification, packageName, text, title, channelId) = try {
                val notif = it.notification
                Data(
                    notif,
                    it.packageName,
                    notif?.extras?.getString(Notification.EXTRA_TEXT),
                    notif?.extras?.getString(Notification.EXTRA_TITLE),
                    notif.channelId
                )
            } catch (e: Exception) {
                return
            }

            try {
                val key = it.key
                if (key == AccessibilityState2.getTitle()) {
                    AccessibilityState2.setSpotify(null)
                    AccessibilityState2.setPaused(false)
                }
            } catch (e: Exception) { }
            try {
                if (MyAccesibilityService.isRuntimeSafe()) {
                    if (MyAccesibilityService.currentContext != null) {
                        if (SettingsStore.isRelevantChannelIndexed(it) && !SettingsStore.isContentHidden()) {
                            CoroutineScope(Dispatchers.Main).launch { refreshLastNotification() }
                        }
                        if (packageName == "com.google.android.apps.maps") {
                            CoroutineScope(Dispatchers.Main).launch { handleGoogleMaps() }
                        }

                        if (packageName == "ru.yandex.yandexmaps") {
                            CoroutineScope(Dispatchers.Main).launch { handleYandexMaps() }
                        }
                        if(packageName.contains("alarm", true)
                            || packageName.contains("clock", true)
                            || packageName.contains("com.babydola.launcherios", true)
                            || packageName.contains("com.urbandroid.sleep", true)) {
                            val dataClass = AlarmNotificationDataClass.list.find { it.pkgName == packageName }
                            if (dataClass != null) {
                                if (channelId!!.contains(dataClass.channelId, true)
                                    || channelId.equals(dataClass.channelName, true)
                                    || (text == null && (title == null || !title.matches("\\d".toRegex())))
                                ) {
                                } else {
                                    CoroutineScope(Dispatchers.Main).launch { resetAlarmState() }
                                    PanelVisibilityController.hide(true)
                                    secondAction = null
                                    thirdAction = null
                                    NotificationHelper.setCachedNotifications(null)
                                    NotchStateStore.setVisible(false)
                                    NotchStateStore.setLabel(null)
                                    NotchStateStore.setText("")
                                    NotchStateStore.setPinned(false)
                                }
                            } else {
                                if (CallKeywordMatcher.isTitleInFirstList(title.toString())) {

                                } else if (
                                    channelId!!.contains("count_down", true)
                                    || channelId.contains("stopwatch", true)
                                    || (channelId.contains("timer", true)
                                            && !channelId.contains("firing", true)
                                            )
                                ) {

                                } else {
                                    CoroutineScope(Dispatchers.Main).launch { resetAlarmState() }
                                    PanelVisibilityController.hide(true)
                                    secondAction = null
                                    thirdAction = null
                                    NotificationHelper.setCachedNotifications(null)
                                    NotchStateStore.setVisible(false)
                                    NotchStateStore.setLabel(null)
                                    NotchStateStore.setText("")
                                    NotchStateStore.setPinned(false)
                                }
                            }
                        }
                        if(
                            packageName.contains("stopwatch", true)
                            || packageName.contains("clock", true)
                            || packageName.contains("alarm", true)) {
                            CoroutineScope(Dispatchers.Default).launch{
                                processTimerPayload(channelId,packageName,title,text,it,this@FloatingNotifService)
                            }
                        }

                        if (packageName.contains("timer", true)
                            || packageName.contains("stopwatch", true)
                            || packageName.contains("clock", true)
                            || packageName.contains("alarm", true)) {
                            CoroutineScope(Dispatchers.Default).launch {
                                processTimerNotification(it, this@FloatingNotifService, title, text)
                            }
                        }

                        val matched = FacebookBannerManager.matchesScreenRecord(
                            it,
                            CallKeywordMatcher.recorderKeywords,
                            CallKeywordMatcher.soundRecorderKeywords,
                            ScreenRecordingNotifiDataClass.list
                        )
                        if (matched) {
                            // The channel id is read again from the notification here
                            val screenChannelId = it.notification.channelId
                            val dataClass = ScreenRecordingNotifiDataClass.list.find { it.pkgName == packageName }
                            val isIdMatched = dataClass != null && screenChannelId.contains(dataClass.channelId, true)
                            if (isIdMatched) {
                                CoroutineScope(Dispatchers.Main).launch { showAlertWindow() }
                            } else {
                                val isKeywordMatched = CallKeywordMatcher.recorderKeywords.any { screenChannelId.contains(it, true) }
                                val isSoundRecord = CallKeywordMatcher.soundRecorderKeywords.any { packageName.contains(it, true) }
                                val isWindowChannel = screenChannelId.contains("alertwindownotification",true)
                                if (isKeywordMatched && !isSoundRecord && !isWindowChannel) {
                                    CoroutineScope(Dispatchers.Main).launch { showAlertWindow() }
                                }
                            }
                        }

                        val isVoiceRecording = GoogleBannerManager.isVoiceRecordingNotif(it,CallKeywordMatcher.audioRecorderPackages,VoiceRecordingNotifDataClass.list)
                        if(isVoiceRecording){
                            CoroutineScope(Dispatchers.Main).launch { showVoiceOverlay() }
                        }
                        Handler(Looper.getMainLooper()).postDelayed(
                            { refreshState(isVoiceRecording) }, 800
                        )
                        FlagStore.recordNotification(it)

                    }
                }
            } catch (e: NoClassDefFoundError) {
            } catch (e: Exception) {
            }
        }
    }

    private data class Data(
        val notification: Notification?,
        val packageName: String,
        val text: String?,
        val title: String?,
        val channelId: String?
    )

    private fun refreshState(isVoiceRecording: Boolean) {
        if (isVoiceRecording && MyAccesibilityService.serviceCount == 0) {
            CoroutineScope(Dispatchers.Main).launch {
                launchOverlayUpdate()
            }
        }
    }

    fun performAction(action: Notification.Action?) {
        try {
            action?.actionIntent?.send()
        } catch (e: Exception) {
        }
    }
}
