/*
 * Collapses the notch island after an idle delay. Each call to restart replaces any pending
 * countdown with a new one on an IO coroutine. When the countdown ends, the island collapses only
 * if the monitor is still enabled, NotchController.animState is not negative and isFullyReady
 * passes. The collapse applies a style and hides views through IslandAnimator on the Main thread.
 * The shared state is the enabled flag and the job field.
 */
package app.notch2

import android.view.View
import notchmode.NotchAnimationMode
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object IslandMonitor {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later restart calls can
     * still launch; view work is moved to Main inside each job.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * restart cancels this before replacing it, so each call resets the timer instead of adding
     * another one.
     */
    var job: Job? = null
    /**
     * Checked when restart is called and again after the delay, so turning it off makes a pending
     * countdown end without collapsing.
     */
    var enabled = false

    /**
     * Each query below reads the service companion through this getter.
     */
    private val holder get() = MyAccesibilityService.Companion

    // Every tracked state must be non-zero, unless the main view is visible and auto-hide is blocked.
    fun isFullyReady(): Boolean {
        return try {
            // The && chain stops at the first value equal to 0, so later getters are not called;
            // the battery flag is compared with View.VISIBLE, whose value is 0, so it follows the
            // same rule.
            holder.getNotchViewVisibility() != 0 &&
                    holder.getBatteryViewVisibility() != 0 &&
                    holder.getChargeViewVisibility() != 0 &&
                    holder.getMusicViewVisibility() != 0 &&
                    holder.getNotifViewVisibility() != 0 &&
                    holder.getCallViewVisibility() != 0 &&
                    holder.getTimerViewVisibility() != 0 &&
                    holder.getAlarmViewVisibility() != 0 &&
                    holder.getWeatherViewVisibility() != 0 &&
                    holder.getStopwatchViewVisibility() != 0 &&
                    holder.getMapViewVisibility() != 0 &&
                    holder.getShortcutViewVisibility() != 0 &&
                    BatteryNotchController.hiddenVisibility != View.VISIBLE &&
                    holder.getExpandedViewVisibility() != 0 &&
                    holder.getMiniViewVisibility() != 0 &&

                    NotchLayoutHolder.getLeftVisibility() != 0 &&
                    NotchLayoutHolder.getTeam1ScoreStatus() != 0 &&
                    NotchLayoutHolder.getBannerVisibility() != 0 &&
                    NotchLayoutHolder.getQuickVisibility() != 0 &&
                    NotchLayoutHolder.getDigitalVisibility() != 0 &&
                    NotchLayoutHolder.getTrialVisibility() != 0 &&
                    NotchLayoutHolder.getWeatherVisibility() != 0 &&
                    NotchLayoutHolder.getAlarmVisibility() != 0 &&
                    NotchLayoutHolder.getTopVisibility() != 0 &&
                    NotchLayoutHolder.getTimerVisibility() != 0 &&
                    NotchLayoutHolder.getNotifStateCode() != 0 &&
                    NotchLayoutHolder.getMapVisibility() != 0 &&
                    NotchLayoutHolder.getSmallCallVisibility() != 0 &&
                    NotchLayoutHolder.getMiniVisibility() != 0 &&
                    NotchLayoutHolder.getWeatherVisibility2() != 0 &&
                    NotchLayoutHolder.getTimeVisibility() != 0 &&
                    NotchLayoutHolder.getCloseVisibility() != 0 &&
                    NotchLayoutHolder.getShortcutVisibility() != 0 &&
                    NotchLayoutHolder.getContactVisibility() != 0 &&
                    NotchLayoutHolder.getWatchAdVisibility() != 0 &&
                    NotchLayoutHolder.getNotifOpenState() != 0 &&
                    NotchLayoutHolder.getStopWatchVisibility() != 0 &&
                    NotchLayoutHolder.getNotifAnimState() != 0 &&
                    NotchLayoutHolder.getProgressVisibility() != 0 &&
                    NotchLayoutHolder.getCardVisibility() != 0 &&
                    NotchLayoutHolder.getStandByOverlayFlag() != 0 &&
                    NotchLayoutHolder.getCallVisibility() != 0 &&
                    NotchLayoutHolder.getNotchStateFlag() != 0 &&

                    !(holder.getMainViewVisibility() == 0 &&
                            NotchPreferences.isNeverNotchContentDisappear(holder.getContext()))
        } catch (e: Exception) {
            // An exception from any getter or the preference read counts as not ready, so restart
            // will not collapse the island.
            false
        }
    }

    // Same as isFullyReady, without the layout holder states.
    fun isBasicReady(): Boolean {
        return try {
            // Keeps the service checks, the battery flag and the main-view exception, and drops
            // the NotchLayoutHolder reads.
            holder.getNotchViewVisibility() != 0 &&
                    holder.getBatteryViewVisibility() != 0 &&
                    holder.getChargeViewVisibility() != 0 &&
                    holder.getMusicViewVisibility() != 0 &&
                    holder.getNotifViewVisibility() != 0 &&
                    holder.getCallViewVisibility() != 0 &&
                    holder.getTimerViewVisibility() != 0 &&
                    holder.getAlarmViewVisibility() != 0 &&
                    holder.getWeatherViewVisibility() != 0 &&
                    holder.getStopwatchViewVisibility() != 0 &&
                    holder.getMapViewVisibility() != 0 &&
                    holder.getShortcutViewVisibility() != 0 &&
                    BatteryNotchController.hiddenVisibility != View.VISIBLE &&
                    holder.getExpandedViewVisibility() != 0 &&
                    holder.getMiniViewVisibility() != 0 &&

                    !(holder.getMainViewVisibility() == 0 &&
                            NotchPreferences.isNeverNotchContentDisappear(holder.getContext()))
        } catch (e: Exception) {
            false
        }
    }

    // Waits the configured delay, then collapses the island if everything is ready.
    fun restart() {

        // When disabled, any existing job is left running and nothing new starts.
        if (!enabled) return

        // Cancelling first makes repeated calls debounce: with a 5000 ms delay, calls at 0 s and 2
        // s cancel the first wait, so the check runs once, at 7 s.
        job?.cancel()

        job = scope.launch {

            // The delay is in milliseconds and is read from preferences when the job launches; if
            // the job is cancelled during this wait, it ends before any check.
            delay(NotchPreferences.getAutoHideAfter(holder.getContext()))

            try {

                // Conditions are re-checked after the wait because they may have changed while it
                // ran.
                if (
                    enabled &&
                    NotchController.animState >= 0 &&
                    isFullyReady()
                ) {

                    // Read before switching threads, so the Main block only touches views.
                    val secondLineOrFullScreen =
                        NotchPreferences.isClickableWhileAutoHide(holder.getContext())

                    withContext(Dispatchers.Main) {

                        if (secondLineOrFullScreen) {
                            NotchController
                                .applyStyle(NotchAnimationMode.CIRCLE_NOTCH_WIDTH)
                        } else {
                            NotchController
                                .applyStyle(NotchAnimationMode.AUTO_HIDE_0_WIDTH)
                        }

                        // The hide calls run after the style is applied, in the same Main block.
                        val c = IslandAnimator
                        c.hideImage(false)
                        c.hideDefaultView()
                        c.hideIsland(true)
                        c.hideSecondaryView()
                        c.hideCallView()
                    }
                }

            } catch (_: Exception) {
            }
        }
    }
}
