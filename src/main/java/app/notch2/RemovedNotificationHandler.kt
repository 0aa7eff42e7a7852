package app.notch2

import android.content.Context
import android.service.notification.StatusBarNotification
import app.notch.ScreenRecordNotifHandler
import app.notch.VoiceRecordingDetector
import com.zentenix.notchscreenviex.Models.AlarmNotificationDataClass
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Takes down the island state whose notification has just been removed: the tracked progress
 * notification, navigation, the ringing alarm, timers and stopwatches, screen and voice
 * recording. FloatingNotifService.onNotificationRemoved calls it.
 */
object RemovedNotificationHandler {

    /** The tracked download / upload notification is gone: tracking is cleared and its island hidden. */
    suspend fun resetContentState() {
        val ctx = MyAccesibilityService.getAppContext() ?: return
        SettingsStore.reset(ctx)
        IslandAnimator.hideView(true)
    }

    /** Google Maps navigation ended: the map panel closes. */
    suspend fun handleMapsNotification() {
        PanelVisibilityController.hideSecondScreenPanel()
    }

    /** Yandex Maps navigation ended: the map panel closes. */
    suspend fun handleYandexMapsNotification() {
        PanelVisibilityController.hideSecondScreenPanel()
    }

    /** The alarm notification was dismissed: the alarm panel closes and its button nodes are dropped. */
    suspend fun dismissAlarmView() {
        IslandAnimator.resetAlarmIsland()
        PanelVisibilityController.hideNotchBottomPanel(true)
        NotificationHelper.foundNodes = null
    }

    /**
     * A clock app's timer notification was removed: timer syncing stops and the timer label goes
     * back to zero. A known app is matched by its timer channel, any other app by a "timer"
     * channel.
     */
    suspend fun processTimerNotification(
        channelId: String?,
        packageName: String,
        title: String?,
        message: String?,
        sbn: StatusBarNotification,
        context: Context
    ) {
        val channel = channelId ?: return
        val known = AlarmNotificationDataClass.list.firstOrNull { it.pkgname == packageName }
        val isTimer = if (known != null) channel.equals(known.timerchannelid, true) else channel.contains("timer", true)
        if (!isTimer) return
        NotificationHelper.clockJob?.cancel()
        NotificationHelper.clockJob = null
        NotificationHelper.lastDate = null
        withContext(Dispatchers.Main) { NotificationHelper.resetTimerViews() }
    }

    /**
     * A stopwatch notification was removed: its watcher stops and the stopwatch text is cleared.
     * Notifications of other kinds from the same apps leave the stopwatch as it is.
     */
    suspend fun processTimeNotification(
        context: Context,
        title: String?,
        message: String?,
        sbn: StatusBarNotification
    ) {
        val channel = sbn.notification?.channelId ?: ""
        val known = AlarmNotificationDataClass.list.firstOrNull { it.pkgname == sbn.packageName }
        val isStopwatch = if (known != null) channel.equals(known.watchchannelid, true) else channel.contains("stopwatch", true)
        if (!isStopwatch) return
        NotificationHelper.durationJob?.cancel()
        NotificationHelper.durationJob = null
        NotificationHelper.statusText = null
        withContext(Dispatchers.Main) {
            NotchLayoutHolder.stopWatchText?.text = ""
            MyAccesibilityService.HourlyWorkCoroutine.stopWatchLabel?.text = ""
            FloatingNotifService.setOverlayShown(false)
            IslandAnimator.hideMediaView()
        }
    }

    /** The screen recording notification was removed: recording ends and its alert island closes. */
    suspend fun showAlertOverlay() {
        ScreenRecordNotifHandler.job?.cancel()
        ScreenRecordNotifHandler.job = null
        ScreenRecordNotifHandler.isRecording = false
        IslandAnimator.hideView(true)
    }

    /** The voice recording notification was removed: the recorder views go back to idle. */
    suspend fun showVoiceOverlay() {
        VoiceRecordingDetector.reset()
        FloatingNotifService.setVoiceActive(false)
    }

    /** Hides the voice recording island once the recorder views are idle. */
    suspend fun hideVoiceOverlay() {
        IslandAnimator.hideBatteryView()
    }
}
