package app.notch2

import android.view.View
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BatteryIndicatorUpdater {

    /** The state last shown for: "Charging", "LowBattery", "FullBattery", or null for none. */
    @Volatile private var lastState: String? = null

    /**
     * Runs for every ACTION_BATTERY_CHANGED broadcast. When the battery has gone into another
     * state (plugged in, full while plugged, 20 % or less unplugged) and the charging pop-up (for
     * low battery, the low-battery alert) is on, the charging indicator shows the new state;
     * repeated broadcasts in one state do nothing.
     */
    suspend fun onBatteryChanged(intent: Intent, context: Context) {
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        val state = when {
            plugged && status == BatteryManager.BATTERY_STATUS_FULL -> "FullBattery"
            plugged -> "Charging"
            NotchStateStore.getBatteryPercent() <= 20 -> "LowBattery"
            else -> null
        }
        if (state == lastState) return
        lastState = state
        if (state == null) return
        // The low-battery alert has its own switch on the live alerts screen.
        val alertOn = if (state == "LowBattery") NotchPreferences.isLowBatteryEnabled(context)
        else NotchStateStore.isChargingConnectPopup(context)
        if (!alertOn) return
        withContext(Dispatchers.Main) { updateBatteryIndicator(state, context) }
    }

    /**
     * Shows the charging notch on the main thread and, while charging,
     * refreshes the battery notch.
     */
    fun launchBatteryUpdate(state: String, context: Context) {
        // The notch views must only be touched on the main thread, so the work runs on the Main
        // dispatcher whatever thread calls this.
        CoroutineScope(Dispatchers.Main).launch {
            IslandAnimator.showBatteryView()
            // Only the "Charging" state refreshes the notch; any other state just shows the
            // charging notch.
            if (state == "Charging") {
                BatteryNotchController.refreshNotch(context, true)
            }
        }
    }

    /**
     * Updates the battery notch views with a color for the battery state,
     * a status label, the percentage and the progress bar, then schedules
     * the next update.
     */
    suspend fun updateBatteryIndicator(state: String, context: Context) {
        // If any one of these states is zero, another panel takes priority, so only the notch is
        // refreshed and the colors are left as they are.
        if (NotchLayoutHolder.getDigitalVisibility() == 0
            || NotchLayoutHolder.getMapVisibility() == 0
            || NotchLayoutHolder.getAlarmVisibility() == 0
            || NotchLayoutHolder.getTimerVisibility() == 0
            || NotchLayoutHolder.getTrialVisibility() == 0
            || NotchLayoutHolder.getWeatherVisibility() == 0
            || NotchLayoutHolder.getQuickVisibility() == 0
            || NotchLayoutHolder.getLeftVisibility() == 0
            || NotchLayoutHolder.getTeam1ScoreStatus() == 0
            || NotchLayoutHolder.getSmallCallVisibility() == 0
            || NotchLayoutHolder.getTopVisibility() == 0
            || NotchLayoutHolder.getNotifStateCode() == 0
            || NotchLayoutHolder.featureHighlightsVisibility == View.VISIBLE
            || NotchLayoutHolder.getWeatherVisibility2() == 0
            || NotchLayoutHolder.getCloseVisibility() == 0
            || NotchLayoutHolder.faceUnlockVisibility == View.VISIBLE
            || NotchLayoutHolder.getShortcutVisibility() == 0
            || NotchLayoutHolder.getNotchHeightSpec() == 0
            || NotchLayoutHolder.getWatchAdVisibility() == 0
            || NotchLayoutHolder.getNotifOpenState() == 0
            || NotchLayoutHolder.getStopWatchVisibility() == 0
            || NotchLayoutHolder.getNotifAnimState() == 0
            || NotchLayoutHolder.featureHighlightsVisible == 0
            || NotchLayoutHolder.getCardVisibility() == 0
            || NotchLayoutHolder.getStandByOverlayFlag() == 0
            || NotchLayoutHolder.getCallVisibility() == 0
            || NotchLayoutHolder.getNotchStateFlag() == 0
        ) {
            BatteryNotchController.refreshNotch(context, true)
            return
        }

        NotchLayoutHolder.showChargingNotch(context)

        IslandPrefs.resetNotchState()

        // The state wins over the percentage: a charge of 80 marked "LowBattery" still shows red.
        // Otherwise above 35 is green, 21 to 35 is orange and 20 or below is red.
        val colorRes = if (state == "LowBattery") R.color.red
        else if (state == "FullBattery") R.color.green
        else if (NotchStateStore.getBatteryPercent() > 35) R.color.green
        else if (NotchStateStore.getBatteryPercent() > 20) R.color.orange
        else R.color.red

        // These are ARGB hex values with alpha in front, so "#7FEF2424" is a red at about half
        // opacity, while "#00311A" has 6 digits and is fully opaque.
        val bgColor = if (state == "LowBattery") "#7FEF2424"
        else if (state == "FullBattery" || NotchStateStore.getBatteryPercent() > 35) "#00311A"
        else if (NotchStateStore.getBatteryPercent() > 20) "#80F5B93D"
        else "#7FEF2424"

        // Any state other than the two named ones shows the charging label.
        val descRes = if (state == "LowBattery") R.string.battery_low
        else if (state == "FullBattery") R.string.battery_full
        else R.string.charging

        NotchLayoutHolder.getNotchProgress()?.setProgressColor(context.resources.getColor(colorRes))
        NotchLayoutHolder.getNotchSubtitleView()?.setText(context.getString(descRes))
        NotchLayoutHolder.getOverlayView()?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(bgColor))

        // The percentage is read once here so the text and the bar show the same value.
        val battery = NotchStateStore.getBatteryPercent()
        NotchLayoutHolder.getNotchStatusText()?.setText("$battery%")
        NotchLayoutHolder.getNotchStatusText()?.setTextColor(ContextCompat.getColor(context, colorRes))
        NotchLayoutHolder.getNotchProgress()?.setProgress(battery.toFloat())
        NotchLayoutHolder.getNotchProgress()?.setRadius(context.resources.getDimensionPixelSize(dimen._4sdp))
        NotchLayoutHolder.getNotchProgress()?.setProgressBackgroundColor(Color.parseColor(bgColor))

        AlarmSync.refreshAlarms()

        // The old runnable is removed from the old handler before the new one is stored, so only
        // one repeat stays queued; otherwise the updates would pile up and run in parallel.
        try {
            val runnable = NotificationHelper.mainRunnable
            if (runnable != null) {
                val handler = NotificationHelper.mainHandler
                handler?.removeCallbacks(runnable)
            }
            // Replace any pending update with a new one two seconds from now
            NotificationHelper.mainHandler = Handler(Looper.getMainLooper())
            // Each run calls launchBatteryUpdate, so the notch keeps refreshing every two seconds
            // until this chain is stopped.
            NotificationHelper.mainRunnable = Runnable { launchBatteryUpdate(state, context) }
            val newRunnable = NotificationHelper.mainRunnable
            if (newRunnable != null) {
                NotificationHelper.mainHandler?.postDelayed(newRunnable, 2000L)
            }
        } catch (e: Exception) { }
    }
}
