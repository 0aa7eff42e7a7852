/*
 * Watches the system notification stream and drives the notch island from what it sees. A posted
 * notification is checked against the island switch and handed to NotchRouter. NotificationPoster
 * then filters it on a background scope, starts timer, stopwatch, recording, alarm or media
 * handling, and passes the surviving text to processNotificationRoutine on the main thread.
 * Removals run the reverse path: they clear alarm, music, map, timer and recording views, but only
 * while the accessibility service is running. The companion object holds process-wide state that
 * other classes read and write, plus helpers that cancel notifications through the live instance
 * and pull artwork out of a notification's remote views.
 */
package com.zentenix.notchscreenviex.service

import app.callnotify.NotchRouter
import app.notch.ScreenRecordNotifHandler
import app.notch.VoiceRecordingDetector
import app.notch2.isRingingAlarm
import app.notch2.showAlarmNotification
import app.notch2.MediaArtUpdater
import app.notch2.IslandAnimator
import app.notch2.FlagStore
import app.notch2.NotchStateStore
import app.notch2.NotificationFilter
import app.notch2.NotificationHelper
import app.notch2.NotificationProcessor
import app.notch2.RemovedNotificationHandler
import app.notch2.PanelVisibilityController
import app.notch2.SettingsStore
import app.recorder.AppPreferences
import app.recorder.CallKeywordMatcher
import app.notch.NotificationIslandHandler
import com.zentenix.notchscreenview.service.FloatingNotifStartupCoroutine
import com.zentenix.notchscreenviex.Models.QueuedNotificationModel
import com.zentenix.notchscreenviex.utils.NotchPreferences

import com.zentenix.notchscreenviex.Models.ScreenRecordingNotifiDataClass
import com.zentenix.notchscreenviex.Models.VoiceRecordingNotifDataClass

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.core.graphics.drawable.toBitmap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * The system binds this class as a notification listener. onCreate publishes the instance so the
 * companion's static helpers can reach the bound service.
 */
class FloatingNotifService : NotificationListenerService() {

    /**
     * Everything here is static. It is read and written from IO coroutines and from main-thread
     * code alike, so each setter overwrites whatever an earlier notification stored.
     */
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no
         * listener is alive. Every helper below reaches the service through a safe call and does
         * nothing in that case.
         */
        private var instance: FloatingNotifService? = null
        fun getInstance() = instance
        private var lastPosted: StatusBarNotification? = null

        private var lastKey: String? = null
        private var lastRemoved: StatusBarNotification? = null
        private var notificationManager: NotificationManager? = null

        private var firstAction: Notification.Action? = null
        private var nextAction: Notification.Action? = null
        private var prevAction: Notification.Action? = null
        private var pauseAction: Notification.Action? = null
        private var muteAction: Notification.Action? = null
        fun setLastKey(key: String?) { lastKey = key }
        fun getLastKey(): String? = lastKey
        private var stopAction: Notification.Action? = null
        private var skipAction: Notification.Action? = null
        private var replyAction: Notification.Action? = null
        private var closeAction: Notification.Action? = null
        private var dismissAction: Notification.Action? = null

        private var mainAction: Notification.Action? = null

        private var fullScreenIntent: PendingIntent? = null
        private var clickIntent: PendingIntent? = null

        private var contentIntent: PendingIntent? = null
        private var deleteIntent: PendingIntent? = null

        /**
         * Nothing in this class changes these three flags except through their setters. Other code
         * sets them and reads them back here.
         */
        private var overlayShown: Boolean = false
        fun isOverlayShown() = overlayShown
        fun setOverlayShown(shown: Boolean) { overlayShown = shown }
        private var recordingActive = false
        fun isRecordingActive() = recordingActive
        fun setRecordingActive(active: Boolean) { recordingActive = active }
        private var voiceActive = false
        fun isVoiceActive() = voiceActive
        fun setVoiceActive(active: Boolean) { voiceActive = active }
        fun getFullScreenIntent() = fullScreenIntent
        fun setFullScreenIntent(intent: PendingIntent?) {
            this.fullScreenIntent = intent
        }
        fun getClickIntent() = clickIntent
        fun setClickIntent(intent: PendingIntent?) {
            this.clickIntent = intent
        }


        fun getLastRemoved(): StatusBarNotification? {
            return lastRemoved
        }

        fun setLastRemoved(sbn: StatusBarNotification?) {
            this.lastRemoved = sbn
        }
        fun getLastPosted(): StatusBarNotification? {
            return lastPosted
        }

        /** The earlier timer notification, compared with the current one by the timer reset. */
        fun previousNotification(): StatusBarNotification? = lastRemoved

        fun setLastPosted(key: StatusBarNotification?) {
            this.lastPosted = key
        }

        fun getDeleteIntent(): PendingIntent? {
            return deleteIntent
        }

        fun setDeleteIntent(deleteIntent: PendingIntent?) {
            this.deleteIntent = deleteIntent
        }
        fun getMuteAction(): Notification.Action? {
            return muteAction
        }

        fun setMuteAction(action: Notification.Action?) {
            this.muteAction = action
        }
        fun getContentIntent(): PendingIntent? {
            return contentIntent
        }

        fun setContentIntent(contentIntent: PendingIntent?) {
            this.contentIntent = contentIntent
        }
        fun getReplyAction(): Notification.Action? {
            return replyAction
        }

        fun setReplyAction(replyAction: Notification.Action?) {
            this.replyAction = replyAction
        }


        fun getDismissAction(): Notification.Action? {
            return dismissAction
        }

        fun setDismissAction(action: Notification.Action?) {
            this.dismissAction = action
        }

        fun getMainAction(): Notification.Action? {
            return mainAction
        }

        fun setMainAction(action: Notification.Action?) {
            this.mainAction = action
        }

        fun getPauseAction(): Notification.Action? {
            return pauseAction
        }

        fun setPauseAction(action: Notification.Action?) {
            this.pauseAction = action
        }

        fun getSkipAction(): Notification.Action? {
            return skipAction
        }

        fun setSkipAction(action: Notification.Action?) {
            this.skipAction = action
        }

        fun getPrevAction(): Notification.Action? {
            return prevAction
        }

        fun setPrevAction(action: Notification.Action?) {
            this.prevAction = action
        }

        fun getStopAction(): Notification.Action? {
            return stopAction
        }

        fun setStopAction(action: Notification.Action?) {
            this.stopAction = action
        }

        fun getNextAction(): Notification.Action? {
            return nextAction
        }

        fun setNextAction(action: Notification.Action?) {
            this.nextAction = action
        }

        fun getCloseAction(): Notification.Action? {
            return closeAction
        }

        fun setCloseAction(action: Notification.Action?) {
            this.closeAction = action
        }

        fun getFirstAction(): Notification.Action? {
            return firstAction
        }

        fun setFirstAction(action: Notification.Action?) {
            this.firstAction = action
        }

        fun getNotificationManager(): NotificationManager? {
            return notificationManager
        }

        fun setNotificationManager(notificationManager: NotificationManager?) {
            this.notificationManager = notificationManager
        }


        /**
         * A null key is ignored, and any exception thrown by the cancel is swallowed.
         */
        fun cancelNotificationByKey(key: String?) {
            key?.let {
                try {
                    getInstance()?.cancelNotification(it)
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Cancels one notification and, when needed, its group summary. The scan counts the same
         * package's non-summary members of the same group key, which includes the target itself if
         * it is still active. Example: a summary plus two children, cancelling one child, gives
         * matchCount 2, so the summary stays. With only one child, matchCount is 1 and the summary
         * is cancelled along with the child.
         */
        fun cancelMatchingNotifications(
            pkgName: String,
            notificationKey: String,
            groypKey: String,
            isGroupSummary: Boolean = false,
            handleGroup: Boolean = true,
        ) {
            var summaryKey: String? = ""
            var matchCount = 0

            // The scan runs only when the caller asks for group handling and is not cancelling a
            // summary itself; otherwise the count stays at zero.
            if (!isGroupSummary && handleGroup) {
                try {
                    val notifications = getInstance()?.activeNotifications
                    if (notifications != null && notifications.isNotEmpty()) {
                        for (sbn in notifications) {
                            try {
                                // A summary and a child are told apart only by the summary check;
                                // package and group key must match in both cases.
                                val isGroupSummaryCurrent = isGroupSummaryNotification(sbn)
                                val currentGroupKey = sbn.groupKey
                                val currentPackage = sbn.packageName
                                val currentKey = sbn.key

                                if (pkgName == currentPackage && groypKey == currentGroupKey && isGroupSummaryCurrent) {
                                    summaryKey = currentKey
                                } else if (pkgName == currentPackage && groypKey == currentGroupKey && !isGroupSummaryCurrent) {
                                    matchCount++
                                }
                            } catch (e: Exception) {
                                // A failure while reading one entry cancels the target at once,
                                // and the loop carries on with the next entry.
                                e.printStackTrace()
                                FloatingNotifService.getInstance()?.cancelNotification(notificationKey)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The group summary is only dropped when fewer than two children remain
            if (matchCount < 2) {
                FloatingNotifService.getInstance()?.cancelNotification(summaryKey)
            }

            // The target is cancelled last, whatever happened to the summary.
            FloatingNotifService.getInstance()?.cancelNotification(notificationKey)
        }


        /**
         * A notification counts as a summary only if it belongs to a group and also carries the
         * summary flag.
         */
        fun isGroupSummaryNotification(sbn: StatusBarNotification): Boolean {
            return sbn.isGroup && isGroupSummary(sbn.notification)
        }


        fun isGroupSummary(notification: Notification): Boolean {
            // Only the group-summary bit is tested, so other flags set alongside it do not change
            // the result.
            return (notification.flags and Notification.FLAG_GROUP_SUMMARY) != 0
        }

        /**
         * Uses the collapsed remote view, or the expanded one if there is none. It inflates that
         * view into a detached FrameLayout and searches it for an image. Any exception during
         * inflation or the search yields null.
         */
        fun extractNotificationBitmap(
            notification: Notification?,
            context: Context?,
            packageName: String
        ): Bitmap? {
            return try {
                val view = notification?.contentView
                    ?: notification?.bigContentView

                val parent = context?.let { FrameLayout(it) }
                val inflatedView = view?.apply(context, parent)

                findBitmapInView(inflatedView, packageName)
            } catch (e: Exception) {
                null
            }
        }


        /**
         * Depth-first search that visits children in index order and returns the first bitmap it
         * finds. Views without an id get the name NO_ID, so they never match a named resource.
         */
        fun findBitmapInView(v: View?, packageName: String): Bitmap? {
            v?: return null

            // getResourceEntryName throws for an id it cannot resolve. When called through
            // extractNotificationBitmap, that exception ends up as a null result.
            val resourceName =
                if (v.id != View.NO_ID) v.resources.getResourceEntryName(v.id) else "NO_ID"

            if (v is ImageView) {
                // For this one package, only the view named image_cover may supply artwork.
                if (packageName == "com.android.mediacenter") {
                    if (resourceName == "image_cover") {
                        val d = v.drawable ?: return null
                        // A BitmapDrawable's own bitmap is reused. Any other drawable is drawn
                        // into a new bitmap at its intrinsic size, and toBitmap throws if that
                        // size is not positive.
                        val srcBitmap = (d as? BitmapDrawable)?.bitmap ?: d.toBitmap()

                        // Example: an opaque black cover scales to the colour int -16777216.
                        // Masked to RGB, that formats as #000000.
                        val colorHex = formatColorHex(getPixelColor(srcBitmap))

                        // An all-black cover is treated as missing artwork
                        return if (colorHex == "#000000") {
                            null
                        } else srcBitmap
                    } else {
                        // Other ImageViews in this app return null here, so the parent's loop
                        // moves on to the next sibling instead of stopping.
                        return null
                    }
                } else {
                    val d = v.drawable ?: return null
                    val bmp = (d as? BitmapDrawable)?.bitmap ?: d.toBitmap()
                    return bmp
                }
            }


            if (v is ViewGroup) {
                for (i in 0 until v.childCount) {
                    val child = v.getChildAt(i)
                    // The first child subtree that yields a bitmap ends the search. Later siblings
                    // are never visited.
                    val bmp = findBitmapInView(child, packageName)
                    if (bmp != null) return bmp
                }
            }

            return null
        }

        fun getPixelColor(bitmap: Bitmap): Int {
            // The filtered downscale to a single pixel blends the whole image into one colour,
            // which the black-cover check above compares.
            val tempBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true)  // smallest possible scale
            val pixel = tempBitmap.getPixel(0, 0)
            tempBitmap.recycle()
            return pixel
        }

        fun formatColorHex(colorInt: Int): String {
            // The mask drops the alpha byte. Example: 0x80123456 becomes 0x123456 and formats as
            // #123456, always six upper-case hex digits.
            return String.format("#%06X", 0xFFFFFF and colorInt)
        }
    }

    /**
     * Set in onCreate and returned by getAppContext; it is null before onCreate runs.
     */
    private var appContext: Context? = null
    /**
     * Runs on IO under a SupervisorJob, so one failing NotificationPoster does not cancel the
     * other posters.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate() {

        super.onCreate()
        appContext = applicationContext
        // From here on, the companion helpers and other classes can reach this service through
        // getInstance.
        instance=this
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onDestroy() {
        super.onDestroy()
        try {
            // Only coroutines launched from scope are cancelled here. Those started with their own
            // CoroutineScope in onNotificationRemoved keep running.
            instance=null
            scope?.cancel()
        } catch (_: Exception) {
        }

    }

    /**
     * Written on connect and disconnect; nothing in this class reads it.
     */
    private var listenerConnected = false
    fun getAppContext(): Context? {
        return appContext
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // The flag is set before startupRoutine is scheduled on the main thread.
        listenerConnected = true
        // Notifications can be read now, so the island starts in its shown, active state.
        scope.launch(Dispatchers.Main) { startupRoutine() }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        listenerConnected = false

    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onNotificationPosted(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        // A null notification is ignored.
        sbn?: return
        // Uses the cached island switch if there is one, and otherwise reads it from preferences.
        val isIslandEnabled = AppPreferences.getIslandEnabledCache() ?: AppPreferences.loadIslandEnabled(applicationContext)
        if (!isIslandEnabled) return

        // The router is told about every post while the island is enabled, before any filtering.
        // The final true marks a post; removals pass false.
        NotchRouter.postNotificationAsync(sbn, applicationContext, true)
        // The heavy filtering runs off the main thread on the service scope, so the callback
        // returns at once.
        scope.launch {
            NotificationPoster(sbn, this@FloatingNotifService, rankingMap).post()
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        sbn?: return

        // Unlike posting, removal reaches the router even when the island is switched off.
        NotchRouter.postNotificationAsync(sbn, applicationContext, false)

        // These values are read once up front. If reading them throws, the whole removal is
        // skipped.
        var packageName: String = ""
        var channelId: String? = null
        var title: String? = null
        var message: String? = null
        try {
            val extras = sbn?.notification?.extras
            packageName = sbn.packageName
            title = extras?.getString(Notification.EXTRA_TITLE)
            message = extras?.getString(Notification.EXTRA_TEXT)
            channelId = sbn.notification.channelId
        } catch (e: Exception) {
            return
        }
        try {
            val key = sbn?.key
            // When the removed notification's key equals the value held in
            // NotificationFilter.title, that value is cleared and paused is reset to false.
            if (key == NotificationFilter.title) {
                NotificationFilter.title = null
                NotificationFilter.paused = false
            }
        } catch (_: Exception) {

        }
        try {
            try {
                // All removal handling below runs only while the accessibility service reports
                // running and has an instance.
                if (MyAccesibilityService.isRunning() && MyAccesibilityService.getInstance() != null) {
                    // The content state is reset only for a channel the settings index follows,
                    // and only while content is not hidden.
                    if (SettingsStore.isRelevantChannelIndexed(sbn) && !SettingsStore.contentHidden) {
                        CoroutineScope(Dispatchers.Main).launch {
                            RemovedNotificationHandler.resetContentState()
                        }
                    }

                    // A player that removes its media notification has stopped: its music view and round music notch go.
                    if (isMediaNotification(packageName, sbn.notification.extras.getString(Notification.EXTRA_TEMPLATE) ?: "", sbn)) {
                        CoroutineScope(Dispatchers.Main).launch { IslandAnimator.resetMusicIsland() }
                    }

                    // Each map app clears its own navigation view when its notification goes.
                    if (packageName.toString().equals("com.google.android.apps.maps")) {
                        CoroutineScope(Dispatchers.Main).launch {
                            RemovedNotificationHandler.handleMapsNotification()
                        }
                    }

                    if (packageName.toString().equals("ru.yandex.yandexmaps")) {
                        CoroutineScope(Dispatchers.Main).launch {
                            RemovedNotificationHandler.handleYandexMapsNotification()
                        }
                    }

                    // The match is a case-insensitive substring, so any package whose name
                    // contains alarm or clock enters this branch.
                    if (packageName.toString()
                            .contains("alarm", true) || packageName.toString()
                            .contains("clock", true)  || packageName.toString()
                            .contains(other = "com.babydola.launcherios", true) || packageName.toString()
                            .contains("com.urbandroid.sleep",true)
                    ) {
                        // Known alarm apps are matched by channel, others by title and timer-like
                        // channels. Throws if channelId is null, and the outer catch then skips
                        // every later step for this removal.
                        val shouldReset = isRingingAlarm(packageName, channelId!!, title, message)

                        // A ringing alarm that goes away dismisses the alarm view and clears every
                        // alarm field in NotchStateStore. It also resets the panel and drops the
                        // captured main and next actions and the cached notifications.
                        if (shouldReset) {
                            CoroutineScope(Dispatchers.Main).launch {
                                RemovedNotificationHandler.dismissAlarmView()
                            }
                            PanelVisibilityController.reset(true)
                            mainAction = null
                            nextAction = null
                            NotificationHelper.cachedNotifications = null
                            NotchStateStore.setAlarmActive(false)
                            NotchStateStore.setAlarmInfo(null)
                            NotchStateStore.setAlarmLabel("")
                            NotchStateStore.setAlarmRinging(false)
                        }
                    }

                    // timerTitle always ends up equal to title. The branch exists to launch
                    // notifFilterJob for stopwatch, clock and alarm packages as a side effect.
                    val timerTitle: String? = if (packageName.toString()
                            .contains("stopwatch", true) || packageName.toString()
                            .contains("clock", true) || packageName.toString()
                            .contains("alarm", true)
                    ) {

                        // The job is fire-and-forget on Default, so the rest of this method does
                        // not wait for it.
                        CoroutineScope(Dispatchers.Default).launch {
                            notifFilterJob(
                                channelId.toString(),
                                packageName,
                                title,
                                message,
                                sbn,
                                this@FloatingNotifService
                            )
                        }
                        title
                    }else title

                    // This set of package words adds timer to the ones above, so a timer-only
                    // package skips notifFilterJob but still runs showNotifJob.
                    if (packageName.toString().contains("timer", true) ||
                        packageName.toString()
                            .contains("stopwatch", true) || packageName.toString()
                            .contains("clock", true) || packageName.toString()
                            .contains("alarm", true)
                    ) {

                        CoroutineScope(Dispatchers.Default).launch {
                            showNotifJob(sbn, this@FloatingNotifService, timerTitle.toString(), message.toString())
                        }
                    }

                    // The first check only asks whether this looks like a recorder notification.
                    // The code below then decides whether it was a screen recording.
                    if (ScreenRecordNotifHandler.isScreenRecording(
                            sbn,
                            CallKeywordMatcher.getRecorderKeywords(),
                            CallKeywordMatcher.getSoundRecorderKeywords(),
                            ScreenRecordingNotifiDataClass.getList()
                        )
                    ) {
                        val recordChannelId = sbn.notification.channelId
                        val recordData = ScreenRecordingNotifiDataClass.getList().firstOrNull { packageName == it.getPkgname() }

                        // A recorder listed in the known list is matched by package plus channel
                        // substring. Otherwise the channel must contain a recorder keyword, the
                        // package must not contain a sound-recorder keyword, and the channel must
                        // not be an alert-window one. Example: a channel containing
                        // alertwindownotification is never treated as a screen recording.
                        val isScreenRecord = if (recordData != null && recordChannelId!!.contains(recordData.getChannelid(), true)) {
                            true
                        } else {
                            val channelMatches = CallKeywordMatcher.getRecorderKeywords().any { recordChannelId!!.contains(it, true) }
                            val packageExcluded = CallKeywordMatcher.getSoundRecorderKeywords().any { packageName.contains(it, true) }
                            val isAlertWindow = recordChannelId!!.contains("alertwindownotification", true)
                            channelMatches && !packageExcluded && !isAlertWindow
                        }

                        if (isScreenRecord) {
                            CoroutineScope(Dispatchers.Main).launch {
                                hideViewsJob()
                            }
                        }
                    }


                    // Voice recorders are checked against both the keyword packages and the known
                    // recorder list.
                    val isvoice = VoiceRecordingDetector.isVoiceRecorder(
                        sbn = sbn,
                        voiceRecorderKeywords = CallKeywordMatcher.getAudioRecorderPackages(),
                        knownRecorders = VoiceRecordingNotifDataClass.list
                    )
                    if (isvoice) {
                        CoroutineScope(Dispatchers.Main).launch {
                            // The timer check runs at once.
                            checkTimerJob()
                        }
                    }
                    val handler = Handler(Looper.getMainLooper())
                    val delayMillis: Long = 800
                    // 800 ms later, the visibility check runs only if the accessibility service's
                    // stateCode is 0 at that moment.
                    handler.postDelayed({
                        if (isvoice && MyAccesibilityService.stateCode == 0) {
                            CoroutineScope(Dispatchers.Main).launch {
                                checkVisibleJob()
                            }
                        }
                    }, delayMillis)
                    // Runs last. If any earlier step throws, the outer catch skips it for this
                    // removal.
                    FlagStore.onRemoved(sbn)
                }


            } catch (e: NoClassDefFoundError) {

            }
        }catch (_:Exception){

        }

    }


    /**
     * This object wraps one posted notification and decides whether it reaches the island. It runs
     * its checks, then hands the extracted fields to processNotificationRoutine and records the app
     * label.
     */
    class NotificationPoster(private val notification: StatusBarNotification, private val service: FloatingNotifService, private val rankingMap: NotificationListenerService.RankingMap?) {
        /**
         * Returns early at each filter that rejects the notification. The app label is stored only
         * if processing reaches its end.
         */
        suspend fun post() {
            // A notification without a package name is dropped before anything else runs.
            val savedPackage = notification.packageName ?: return
            var label = ""

            try {
                val displayNotification = notification.notification
                val extras = displayNotification?.extras ?: android.os.Bundle.EMPTY

                // isTimerApp and isRelevantChannel feed both the early progress check and the
                // final pick below.
                val timer = NotificationIslandHandler.isTimerApp(notification)
                val category = SettingsStore.isRelevantChannel(notification)
                // A download or upload in a channel the island follows shows its progress there.
                if (category && MyAccesibilityService.isRunning()) {
                    try { SettingsStore.processNotificationAsync(notification, service.applicationContext) } catch (_: Exception) {}
                }

                // Reads the progress extra, with 0 when it is absent or not an Int.
                val i = extras.get("android.progress") as? Int?: 0
                val preventDisplay1 = withContext(Dispatchers.IO) { checkNotifEnabledTask(service) }
                // An app switched off on the blocked-apps screen (stored as <package> = false) never reaches the island.
                val appShown = Ref.BooleanRef()
                // loadNotifPrefs reports its answer through the appShown reference; the first
                // reference it is given is never read afterwards.
                service.loadNotifPrefs(Ref.BooleanRef(), service, appShown, savedPackage)
                if (!appShown.element) return
                // A notification with nonzero progress is dropped unless its channel is followed,
                // it is a timer, or checkNotifEnabledTask returned true. Example: progress 40 in
                // an unfollowed channel with a false task result returns here.
                if (!category && !preventDisplay1 && i != 0 && !timer){
                    return
                }

                // Past this point the notification object is assumed present. A null would throw,
                // and the outer catch would end the post.
                val displayNotification1 = displayNotification!!

                var title: String?
                val text1: String?
                val subText: String?
                val template: String?

                title = extras.getString(Notification.EXTRA_TITLE)
                // Bundle.getString returns null when a value is a non-String CharSequence, such as
                // styled text. The CharSequence reads act as fallbacks for title and text further
                // down.
                text1 = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
                var text3 = extras.getString(Notification.EXTRA_TEXT)
                val text4 = extras.getCharSequence(Notification.EXTRA_TEXT)
                subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString()
                val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
                template = extras.getString(Notification.EXTRA_TEMPLATE)

                val category1 = displayNotification1.category
                val actions1 = displayNotification1.actions
                val notificationChannelId1 = displayNotification1.channelId
                // The channel starts empty and is handed to processNotificationRoutine, which is
                // its only user here.
                val deferred = Channel<QueuedNotificationModel>(Channel.UNLIMITED)

                // The companion's manager is filled lazily by the first post and shared from then
                // on.
                if (notificationManager == null) {
                    notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                }

                val isVoiceRecording = withContext(Dispatchers.IO) {
                    checkPermissionTask(service)
                }
                val isAlarmSet = NotificationIslandHandler.isAlarmOrClockApp(notification)
                val isStopwatchSet = NotificationIslandHandler.isStopwatchApp(notification)
                // A running timer's or stopwatch's clock text is followed on the island by its watcher,
                // which stops when the text stops changing; removing the notification stops it too.
                // A timer posted again (with its new time) is what the running watcher reads next.
                // The live alerts screen's timer and stopwatch switches keep them off the island.
                if (timer) NotificationHelper.timerNotification = notification
                // Posters run concurrently on IO. The lock on the class object makes the
                // is-a-watcher-running check and the launch one step, so two posts cannot each
                // start a watcher.
                synchronized(FloatingNotifService::class.java) {
                // A timer watcher starts only when none is active and the timer notch preference
                // is on. The stopwatch watcher follows the same rule with its own job and
                // preference.
                if (timer && NotificationHelper.clockJob?.isActive != true && NotchPreferences.isTimerNotch(service)) {
                    NotificationHelper.clockJob = CoroutineScope(Dispatchers.IO).launch { NotificationHelper.notifTimerSync(this, notification, service) }
                }
                if (isStopwatchSet && NotificationHelper.durationJob?.isActive != true && NotchPreferences.isStopwatchNotchEnabled(service)) {
                    NotificationHelper.durationJob = CoroutineScope(Dispatchers.IO).launch { NotificationHelper.notifActionWatcher(this, notification, service) }
                }
                }
                val isTimerRunning = ScreenRecordNotifHandler.isScreenRecordNotif(notification)
                val screenrecorder = VoiceRecordingDetector.isVoiceRecorder(
                    sbn = notification,
                    voiceRecorderKeywords = CallKeywordMatcher.getAudioRecorderPackages(),
                    knownRecorders = VoiceRecordingNotifDataClass.list
                )
                // Each matching post resets the start time to the current elapsed-realtime clock,
                // not only the first one.
                if (screenrecorder || isTimerRunning) VoiceRecordingDetector.recordingStartTime = SystemClock.elapsedRealtime()
                // The recorders and a ringing alarm show their small island views.
                if (MyAccesibilityService.isRunning()) {
                    if (isTimerRunning) ScreenRecordNotifHandler.showRecording(notification, service)
                    if (screenrecorder) CoroutineScope(Dispatchers.Main).launch { VoiceRecordingDetector.processNotification(notification, service) }
                    // An alarm is shown as such only when it is neither a timer nor a stopwatch.
                    if (isAlarmSet && !timer && !isStopwatchSet) showAlarmNotification(notification, service)
                }

                // progress is true for media-style notifications. It is also true for packages
                // starting with music that have a custom view. Example: package music.player with
                // a collapsed view gives true even without MediaStyle.
                val mediastyle = savedPackage.startsWith("com.android.mediacenter", ignoreCase = true) || (template?.contains("MediaStyle") == true)
                val progress = if (!mediastyle && savedPackage.startsWith("music", ignoreCase = true) && (displayNotification1.contentView != null || displayNotification1.bigContentView != null)) {
                    true
                } else {
                    mediastyle
                }
                // A media notification hands its artwork source to the session helper and
                // (re)starts the now-playing loop, which stops polling once nothing plays.
                // The player's own notification shows as the music view, not as a notification card.
                if (service.isMediaNotification(savedPackage, template ?: "", notification)) {
                    MediaSessionHelper.lastNotification = displayNotification1
                    MediaSessionHelper.lastSource = savedPackage
                    MediaArtUpdater.startUpdateLoop()
                    // This return leaves post entirely, so media notifications skip the filter,
                    // processNotificationRoutine and the label store.
                    return
                }

                val isCallPackage = CallKeywordMatcher.isCallPackage(savedPackage)

                // Failures while filtering do not block showing the notification
                try {
                    // Call and message categories always pass the filter below.
                    val text6 = category1 == Notification.CATEGORY_CALL

                    val text7 = category1 == Notification.CATEGORY_MESSAGE

                    val category2 = text6 || text7

                    val flags = displayNotification1.flags

                    // A notification without a ranking gives null, and that counts as not low
                    // importance.
                    val importance1 = NotificationListenerService.Ranking().takeIf { (rankingMap ?: service.currentRanking)?.getRanking(notification.key, it) == true }

                    // Low and min importance count as quiet.
                    val text8 = importance1 != null &&
                            (importance1.importance == NotificationManager.IMPORTANCE_LOW || importance1
                                .importance == NotificationManager.IMPORTANCE_MIN)

                    // Ongoing or no-clear notifications also count as quiet.
                    val text9 = (flags and Notification.FLAG_ONGOING_EVENT) != 0 ||
                            (flags and Notification.FLAG_NO_CLEAR) != 0

                    val text10 = (text8 || text9)
                    // A notification is audible if it has a sound, a vibration pattern, or the
                    // default-sound bit set.
                    val text11 = displayNotification1.sound != null ||
                            displayNotification1.vibrate != null ||
                            ((displayNotification1.defaults and Notification.DEFAULT_SOUND) != 0)

                    // Map apps are always shown, Yandex Maps only with an expanded view
                    val expandedView = savedPackage == "com.google.android.apps.maps" ||
                            savedPackage == "ru.yandex.yandexmaps" && displayNotification1.bigContentView != null

                    val webpages = withContext(Dispatchers.IO) {
                        // The references are built just for this call and never read back, so
                        // title and text3 keep their values whatever the task writes into them.
                        buildNotifTextTask(
                            Ref.ObjectRef<CharSequence?>().apply { element = title },
                            Ref.ObjectRef<CharSequence?>().apply { element = text3 },
                            bigText, savedPackage, category1.toString(), template.toString()
                        )
                    }

                   // For this package, a notification without an expanded view still starts
                   // FloatingNotifStartupCoroutine on the main thread, even though it is not forced
                   // through by the map check.
                   if (savedPackage == "ru.yandex.yandexmaps" && displayNotification1.bigContentView == null){
                       withContext(Dispatchers.Main) { service.FloatingNotifStartupCoroutine() }
                   }

                    // Silent notifications are skipped unless one of the other checks applies
                    val pick = expandedView ||
                            !(text10 && !text11)
                                || progress ||
                                category2 || isAlarmSet ||
                                isStopwatchSet || timer || webpages || isTimerRunning || screenrecorder || category

                    // Example: an ongoing notification with no sound makes the quiet term false.
                    // It then passes only if a map, progress, category, alarm, timer, recorder,
                    // webpage or followed-channel check is true.
                    if (!pick) return
                } catch (e: Exception) {
                }

                // This value is always null; processNotificationRoutine takes no importance.
                var storedImportance: Any? = null

                // Each missing field is filled from the CharSequence read. Text falls back further
                // to the big text, so a notification with only big text still gets a message.
                if (title == null && text1 != null) {
                    title = text1.toString()
                }
                if (text3 == null && text4 != null) {
                    text3 = text4.toString()
                }
                if (text3 == null && bigText != null) {
                    text3 = bigText.toString()
                }


                // processNotificationRoutine runs on the main thread, while the preference checks
                // above run on IO.
                withContext(Dispatchers.Main) {
                    // The title, text and subtext go in as fresh references, and the ranking falls
                    // back to the service's current ranking when none was passed.
                    service.processNotificationRoutine(
                        service,
                        Ref.ObjectRef<String?>().apply { element = title },
                        Ref.ObjectRef<String?>().apply { element = text3 },
                        notification,
                        Ref.ObjectRef<String?>().apply { element = subText },
                        savedPackage,
                        template,
                        bigText,
                        text4?.toString(),
                        notificationChannelId1,
                        displayNotification1,
                        isCallPackage,
                        actions1,
                        deferred,
                        rankingMap ?: service.currentRanking
                    )
                }
            } catch (e: Exception) {
                // Any failure above ends the post before the label is looked up or stored.
                return
            }

            // Because label starts empty, the package manager lookup always runs. If the lookup
            // fails, the package name is kept.
            label = if (label.isNotEmpty()) label else try {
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
                // The label is stored against the package name even when it fell back to that
                // name.
                NotchPreferences.storePackageLabel(service.getAppContext(), savedPackage, label)
            } catch (e: Exception){}
        }
    }

    /**
     * Sends the action's PendingIntent. A null action or intent does nothing, and any exception
     * from send is swallowed.
     */
    fun performAction(pendingIntent: Notification.Action?) {
        try {
            pendingIntent?.actionIntent?.send()
        } catch (e: Exception) {

        }
    }
}
