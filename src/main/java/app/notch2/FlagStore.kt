package app.notch2

import android.content.Context
import android.os.Handler
import android.service.notification.StatusBarNotification
import android.text.StaticLayout
import android.view.View
import android.widget.TextView
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Island flags, the delayed dismiss of the notification panel, the remote-flag polling state that
 * OverlayResetter clears, and the notifications the panel currently holds (by key).
 */
object FlagStore {
    /** Some callers reach the store through instance. */
    val instance: FlagStore get() = this

    @Volatile private var flag = false
    @Volatile private var flagActive = false
    @Volatile private var flagEnabled = false
    @Volatile private var active = false
    @Volatile private var running = false
    /** flag as it was before the last clearFlags, put back by loadFlags/restoreFlags. */
    @Volatile private var savedFlag = false

    // Remote flags: polling and retry callbacks; OverlayResetter clears all of them.
    @Volatile var enabled = false
    @Volatile var lastFetchTime = 0L
    @Volatile var lastRemoteCheckTime = 0L
    var job: Job? = null
    var remoteFlagListener: Any? = null
    var pollingRunnable: Runnable? = null
    var retryHandler: Handler? = null
    var retryRunnable: Runnable? = null

    /** The delayed dismiss of the notification panel and the handler it is posted on. */
    var handler: Handler? = null
    var pendingRunnable: Runnable? = null

    /** Notifications the panel holds, by StatusBarNotification key. */
    val notifications = ConcurrentHashMap<String, NotificationData>()
    /** Post time of the last notification seen for each key. */
    val recordedTimes = ConcurrentHashMap<String, Long>()

    fun setFlag(boolean: Boolean) { flag = boolean }
    fun setFlagValue(value: Boolean) { flag = value }
    fun setFlagActive(value: Boolean) { flagActive = value }
    fun setFlagEnabled(value: Boolean) { flagEnabled = value }
    fun setActive(value: Boolean) { active = value }
    fun setRunning(value: Boolean) { running = value }
    fun isBusy(): Boolean = running

    fun clearFlags() {
        savedFlag = flag
        flag = false
        flagActive = false
        flagEnabled = false
    }

    fun loadFlags() {
        flag = savedFlag
    }

    fun restoreFlags() {
        flag = savedFlag
    }

    /** Every flag goes back to false and the delayed dismiss is dropped. */
    fun resetFlags() {
        pendingRunnable?.let { handler?.removeCallbacks(it) }
        savedFlag = false
        flag = false
        flagActive = false
        flagEnabled = false
        active = false
        running = false
    }

    /** Runs the delayed dismiss now instead of after its delay. */
    fun dismiss() {
        val r = pendingRunnable ?: return
        val h = handler ?: return
        h.removeCallbacks(r)
        h.post(r)
    }

    fun saveNotification(data: NotificationData, sbn: StatusBarNotification) {
        notifications[sbn.key] = data
    }

    fun removeNotification(data: NotificationData?, sbn: StatusBarNotification?) {
        val key = sbn?.key ?: data?.statusBarNotification?.key ?: return
        notifications.remove(key)
        // The island's list drops it too; the panel's close, which each such action clicks, reloads the pager.
        MyAccesibilityService.notifications = MyAccesibilityService.notifications?.filterNot { it.statusBarNotification?.key == key }?.toMutableList()
    }

    fun recordNotification(sbn: StatusBarNotification) {
        recordedTimes[sbn.key] = sbn.postTime
    }

    fun onRemoved(sbn: StatusBarNotification) {
        notifications.remove(sbn.key)
        recordedTimes.remove(sbn.key)
        // The island's list drops it too and the pager shows what is left; an emptied pager closes.
        val shown = MyAccesibilityService.notifications ?: return
        if (shown.none { it.statusBarNotification?.key == sbn.key }) return
        MyAccesibilityService.notifications = shown.filterNot { it.statusBarNotification?.key == sbn.key }.toMutableList()
        CoroutineScope(Dispatchers.Main).launch {
            if (MyAccesibilityService.notifications.isNullOrEmpty() && NotchLayoutHolder.quickVisibility == View.VISIBLE) CallSessionManager.showMultiNotif("clear")
            MyAccesibilityService.notificationAdapter?.reloadAdapter()
        }
    }

    /**
     * Lines [text] takes when drawn with the paint and width of [textView]; 1 when the view is
     * missing or not measured yet.
     */
    fun measureLineCount(context: Context?, textView: TextView?, text: String): Int {
        if (textView == null) return 1
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        if (width <= 0) return 1
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, textView.paint, width)
            .setIncludePad(textView.includeFontPadding)
            .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
            .build()
        return maxOf(1, layout.lineCount)
    }
}
