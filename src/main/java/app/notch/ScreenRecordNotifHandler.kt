package app.notch

import android.app.Notification
import android.content.Context
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import app.notch2.IslandAnimator
import app.notch2.NotchLayout
import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenviex.Models.ScreenRecordingNotifiDataClass
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * State of the screen-recording notification shown in the island: the held notification key, the
 * last clock text, the stop buttons found in its views and the flags of the countdown ring.
 */
object ScreenRecordNotifHandler {
    var job: Job? = null
    var sharedNotifView: View? = null
    var isRecording = false
    var notificationKey: String? = null
    val clickableViews = mutableListOf<View>()

    // Last clock text shown; the poller counts polls where it did not change.
    @JvmField var notifText: String? = null
    @JvmField var progressActive = false
    @JvmField var suppressed = false

    val recording: Boolean
        get() = isRecording

    fun getNotifText(): String? = notifText

    fun setNotifText(text: String?) {
        notifText = text
    }

    fun setProgressActive(active: Boolean) {
        progressActive = active
    }

    fun setSuppressed(value: Boolean) {
        suppressed = value
    }

    /**
     * Texts of the notification's big view (else its normal view). Stop-type views found while
     * walking it are added to clickableViews.
     */
    fun extractTexts(notification: Notification, context: Context): List<String> {
        val list = mutableListOf<String>()
        try {
            val template: RemoteViews? = notification.bigContentView ?: notification.contentView
            clickableViews.clear()
            template?.let {
                VoiceRecordingDetector.collectViewText(it.apply(context, FrameLayout(context)), list, clickableViews)
            }
        } catch (_: Exception) {
        }
        return list
    }

    /** Clicks every stop button collected from the notification; one failed click does not stop the rest. */
    fun clickStopButtons() {
        for (view in clickableViews.toList()) {
            try {
                view.performClick()
            } catch (_: Exception) {
            }
        }
    }

    /** The shared notification view shows only in portrait while a screen-record notification is held. */
    fun applyOrientation(rotation: NotchLayout.Rotation) {
        val portrait = rotation == NotchLayout.Rotation._0 || rotation == NotchLayout.Rotation._180
        sharedNotifView?.visibility = if (portrait && notificationKey != null) View.VISIBLE else View.GONE
    }

    /**
     * A listed recorder package matches by itself. Otherwise the channel must contain a recorder
     * keyword and the package must not be a sound recorder.
     */
    fun isScreenRecording(
        sbn: StatusBarNotification,
        recorderKeywords: List<String>,
        soundRecorderKeywords: List<String>,
        knownRecorders: List<ScreenRecordingNotifiDataClass>,
    ): Boolean {
        try {
            val packageName = sbn.packageName
            val channelId = sbn.notification.channelId ?: ""
            if (knownRecorders.any { it.getPkgname().equals(packageName, ignoreCase = true) }) {
                return true
            }
            val channelMatches = recorderKeywords.any { channelId.contains(it, ignoreCase = true) }
            val soundRecorder = soundRecorderKeywords.any { packageName.contains(it, ignoreCase = true) }
            return channelMatches && !soundRecorder
        } catch (_: Exception) {
        }
        return false
    }

    fun isScreenRecordNotif(sbn: StatusBarNotification): Boolean = isScreenRecording(
        sbn,
        CallKeywordMatcher.getRecorderKeywords(),
        CallKeywordMatcher.getSoundRecorderKeywords(),
        ScreenRecordingNotifiDataClass.getList()
    )

    /**
     * A screen recorder's notification was posted: its key is held and the small recording view
     * shows, unless the live alerts screen's screen-recorder switch is off.
     */
    suspend fun showRecording(sbn: StatusBarNotification, context: Context) {
        if (!NotchPreferences.isScreenRecorderEnabled(context)) return
        notificationKey = sbn.key
        isRecording = true
        withContext(Dispatchers.Main) { IslandAnimator.showTimeView() }
    }

    /** The recording island was closed: the poll stops and the recording state goes back to idle. */
    fun reset() {
        job?.cancel()
        job = null
        sharedNotifView = null
        notificationKey = null
        isRecording = false
        notifText = null
        clickableViews.clear()
    }
}
