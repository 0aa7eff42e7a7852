package app.notch2

import android.content.Context
import android.os.SystemClock
import kotlinx.coroutines.delay

/**
 * Keeps the notch motion layout in step with the panel changes made around it: every sync asks
 * the layout for a new pass, and the await calls hold the caller until the transition started by
 * the last sync has had time to run, so two island animations never overlap.
 */
object AlarmSync {
    /** Length of one island transition. */
    const val ANIMATION_DURATION = 300L

    @Volatile var lastSyncTime = 0L
    /** While stopped (notch_left panel showing), syncs are recorded but the layout is left alone. */
    @Volatile var stopped = false

    fun sync() {
        lastSyncTime = SystemClock.uptimeMillis()
        if (stopped) return
        NotchLayoutHolder.notchMotionLayout?.let { layout ->
            layout.post { layout.requestLayout() }
        }
    }

    fun syncAlarms() = sync()
    fun syncAlarms(context: Context?) = sync()
    fun syncAlarm() = sync()
    fun refresh() = sync()
    fun refreshAlarms() = sync()
    /** The ringer alert: the layout of [name] ("Silent", "Ring" or "Vibrate") shows, then a pass. */
    fun refreshFor(name: String?) {
        name?.let { NotificationHelper.showRingModeLayout(it) }
        sync()
    }
    fun startSync() = sync()
    fun onRefresh() = sync()
    fun onPanelShown() = sync()
    fun onPanelHidden() = sync()
    fun onPromptShown() = sync()

    /** The delayed variant lets the transition already running finish before the next pass. */
    suspend fun syncAlarmsDelayed() {
        awaitAnimation()
        sync()
    }

    /** Waits out what is left of the transition started by the last sync. */
    suspend fun awaitAnimation() {
        val left = ANIMATION_DURATION - (SystemClock.uptimeMillis() - lastSyncTime)
        if (left > 0) delay(left)
    }

    suspend fun awaitShowAnimation() {
        sync()
        awaitAnimation()
    }

    suspend fun awaitHideAnimation() {
        sync()
        awaitAnimation()
    }

    fun stopAlarm() {
        stopped = true
    }

    fun restartAlarm() {
        stopped = false
        sync()
    }

    fun reset() {
        stopped = false
        lastSyncTime = 0L
    }
}
