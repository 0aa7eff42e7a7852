package app.notch2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.R
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BatteryIndicatorUpdater {

    /**
     * Shows the charging notch on the main thread and, while charging,
     * refreshes the battery notch.
     */
    fun launchBatteryUpdate(state: String, context: Context) {
        // The notch views must only be touched on the main thread, so the work runs on the Main
        // dispatcher whatever thread calls this.
        CoroutineScope(Dispatchers.Main).launch {
            CallSessionManager.showChargingNotch()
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
        if (NotchController2.getDigitalVisibility() == 0
            || NotchController2.getMapVisibility() == 0
            || NotchController2.getAlarmVisibility() == 0
            || NotchController2.getTimerVisibility() == 0
            || NotchController2.getTrialVisibility() == 0
            || NotchController2.getWeatherVisibility() == 0
            || NotchController2.getQuickVisibility() == 0
            || NotchController2.getLeftVisibility() == 0
            || NotchController2.getTeam1ScoreStatus() == 0
            || NotchController2.getSmallCallVisibility() == 0
            || NotchController2.getTopVisibility() == 0
            || NotchController2.getNotifStateCode() == 0
            || NotchController2.getFeatureHighlightsStatus() == 0
            || NotchController2.getWeatherVisibility2() == 0
            || NotchController2.getCloseVisibility() == 0
            || NotchController2.getFaceUnlockVisibility() == 0
            || NotchController2.getShortcutVisibility() == 0
            || NotchController2.getAnalogStandByVisibility() == 0
            || NotchController2.getWatchAdVisibility() == 0
            || NotchController2.getNotifOpenState() == 0
            || NotchController2.getStopWatchVisibility() == 0
            || NotchController2.getNotifAnimState() == 0
            || NotchController2.getFeatureHighlightsVisible() == 0
            || NotchController2.getCardVisibility() == 0
            || NotchController2.getStandByOverlayFlag() == 0
            || NotchController2.getCallVisibility() == 0
            || NotchController2.getNotchStateFlag() == 0
        ) {
            BatteryNotchController.refreshNotch(context, true)
            return
        }

        NotchController2.showChargingNotch(context)

        NotchStateStore.resetNotchState()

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

        NotchController2.getNotchProgress()?.setProgressColor(context.resources.getColor(colorRes))
        NotchController2.getNotchSubtitleView()?.setText(context.getString(descRes))
        NotchController2.getOverlayView()?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(bgColor))

        // The percentage is read once here so the text and the bar show the same value.
        val battery = NotchStateStore.getBatteryPercent()
        NotchController2.getNotchStatusText()?.setText("$battery%")
        NotchController2.getNotchStatusText()?.setTextColor(ContextCompat.getColor(context, colorRes))
        NotchController2.getNotchProgress()?.setProgress(battery.toFloat())
        NotchController2.getNotchProgress()?.setRadius(context.resources.getDimensionPixelSize(dimen._4sdp))
        NotchController2.getNotchProgress()?.setProgressBackgroundColor(Color.parseColor(bgColor))

        AlarmSync.refreshAlarms()

        // The old runnable is removed from the old handler before the new one is stored, so only
        // one repeat stays queued; otherwise the updates would pile up and run in parallel.
        try {
            val runnable = NotificationHelper.getMainRunnable()
            if (runnable != null) {
                val handler = NotificationHelper.getMainHandler()
                handler?.removeCallbacks(runnable)
            }
            // Replace any pending update with a new one two seconds from now
            NotificationHelper.setMainHandler(Handler(Looper.getMainLooper()))
            // Each run calls launchBatteryUpdate, so the notch keeps refreshing every two seconds
            // until this chain is stopped.
            NotificationHelper.setMainRunnable(Runnable { launchBatteryUpdate(state, context) })
            val newRunnable = NotificationHelper.getMainRunnable()
            if (newRunnable != null) {
                NotificationHelper.getMainHandler()?.postDelayed(newRunnable, 2000L)
            }
        } catch (e: Exception) { }
    }
}
