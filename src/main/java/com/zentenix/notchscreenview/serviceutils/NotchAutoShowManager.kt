/*
 * Decides whether to show the notch welcome layout automatically, and runs the looping Lottie
 * loading animation that goes with it. launchAutoShow reads two preference flags off the main
 * thread, checks that the accessibility service is connected and that every NotchStateFlagHolder
 * layout size is non-zero, then logs an event, resets NotchStateStore and calls dismissNotch,
 * storing the welcome-popup preference after a successful pass. dismissNotch shows the layout and
 * restarts the animation, clearing idle, and resetView stops the animation and sets idle back.
 * scheduleAutoShow reruns the whole check after a delay on a fresh main-looper Handler. The shared
 * fields are plain object state with no synchronization.
 */
package com.zentenix.notchscreenview.serviceutils

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.airbnb.lottie.LottieAnimationView

import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.serviceutils.DynamicNotificationUtil

import app.notch2.AlarmSync
import app.notch2.NotchStateStore
import island.NotchStateFlagHolder
import app.notch2.PanelVisibilityController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NotchAutoShowManager {

    /**
     * dismissNotch sets this to false once it gets past the show calls, and resetView sets it back
     * to true, so resetView acts at most once per show.
     */
    var idle = true
    /**
     * Main-looper Handler from the latest scheduleAutoShow call; each call drops the previous one
     * after clearing its queue.
     */
    var handler: Handler? = null
    var pendingRunnable: Runnable? = null

    /**
     * Entry point posted by scheduleAutoShow; it forwards directly to launchAutoShow.
     */
    @JvmStatic
    fun schedule(context: Context) {
        launchAutoShow(context)
    }

    @JvmStatic
    fun launchAutoShow(context: Context) {
        // Each call builds a new, unowned Main scope, so overlapping calls run as independent
        // coroutines and nothing cancels them.
        CoroutineScope(Dispatchers.Main).launch {
            var shown = false
            try {
                // Both preference reads run on IO and use the service instance rather than the
                // context argument.
                val showOnboarding = withContext(Dispatchers.IO) {
                    NotchPreferences.isWelcomePopupEnabled(MyAccesibilityService.service)
                }
                val serviceAlreadyRunning = withContext(Dispatchers.IO) {
                    NotchPreferences.isWelcomePressed(MyAccesibilityService.service)
                }
                // If either flag is true or the service is not connected, nothing is shown and
                // shown stays false.
                if (!showOnboarding && !serviceAlreadyRunning && MyAccesibilityService.isConnected()) {
                    // Show the welcome view only once every one of these values is non-zero
                    if (NotchStateFlagHolder.collapsedHeight != 0 && NotchStateFlagHolder.collapsedWidth != 0
                        && NotchStateFlagHolder.expandedHeight != 0 && NotchStateFlagHolder.expandedWidth != 0
                        && NotchStateFlagHolder.musicLayoutHeight != 0 && NotchStateFlagHolder.musicLayoutWidth != 0
                        && NotchStateFlagHolder.callLayoutHeight != 0 && NotchStateFlagHolder.callLayoutWidth != 0
                        && NotchStateFlagHolder.chargingLayoutHeight != 0 && NotchStateFlagHolder.chargingLayoutWidth != 0
                        && NotchStateFlagHolder.timerLayoutHeight != 0 && NotchStateFlagHolder.timerLayoutWidth != 0
                        && NotchStateFlagHolder.alarmLayoutHeight != 0 && NotchStateFlagHolder.alarmLayoutWidth != 0
                        && NotchStateFlagHolder.notificationLayoutHeight != 0 && NotchStateFlagHolder.notificationLayoutWidth != 0
                        && NotchStateFlagHolder.silentLayoutHeight != 0 && NotchStateFlagHolder.silentLayoutWidth != 0
                        && NotchStateFlagHolder.batteryLayoutHeight != 0 && NotchStateFlagHolder.batteryLayoutWidth != 0
                        && NotchStateFlagHolder.navigationLayoutHeight != 0 && NotchStateFlagHolder.navigationLayoutWidth != 0
                        && NotchStateFlagHolder.recordingLayoutHeight != 0 && NotchStateFlagHolder.recordingLayoutWidth != 0
                        && NotchStateFlagHolder.faceLayoutHeight != 0 && NotchStateFlagHolder.faceLayoutWidth != 0
                        && NotchStateFlagHolder.welcomeLayoutHeight != 0
                    ) {
                        MyAppIsland.logEvent(
                            MyAccesibilityService.service,
                            "Notch",
                            "Auto_WelcomeViewShow"
                        )
                        // Store state is reset before the welcome layout is requested.
                        NotchStateStore.resetState()
                        dismissNotch(context)
                        // dismissNotch catches its own exceptions, so shown becomes true whenever
                        // that call returns.
                        shown = true
                    }
                }
            } catch (e: Exception) {
                // Any exception here ends the coroutine before the preference write, leaving a
                // later attempt free to try again.
                return@launch
            }
            // Runs only when the welcome view was shown, so after it has appeared the
            // isNotchStateEnabled check returns true and later auto-show attempts are skipped.
            try {
                if (shown) withContext(Dispatchers.IO) {
                    NotchPreferences.setWelcomePopup(MyAccesibilityService.service, true)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Works in two stages; a failure in the first stage returns early, leaving idle and the
     * animation untouched.
     */
    suspend fun dismissNotch(context: Context) {
        try {
            // The notification channel is created only while isReferralCodeTimeUsed returns false.
            if (!AppSettings.isReferralCodeTimeUsed(context)) {
                DynamicNotificationUtil.createChannel(context)
            }
            NotchStateFlagHolder.showWelcomeLayout(context)
            PanelVisibilityController.showNotchLPanel()
            AlarmSync.syncAlarm()
        } catch (e: Exception) {
            return
        }
        try {
            val loadingAnimation: LottieAnimationView? = NotchStateFlagHolder.loadingLottie
            if (loadingAnimation != null) {
                // Cancelling, removing listeners and rewinding to progress 0 makes the looping
                // playback always start from the first frame with no earlier listeners attached.
                loadingAnimation.cancelAnimation()
                loadingAnimation.removeAllAnimatorListeners()
                loadingAnimation.clearAnimation()
                loadingAnimation.setProgress(0.0f)
                loadingAnimation.loop(true)
                loadingAnimation.playAnimation()
            }
            // Set even when loadingLottie is null.
            idle = false
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stops the animation and leaves it at frame 0 without restarting it.
     */
    fun resetView() {
        try {
            if (!idle) {
                val loadingAnimation: LottieAnimationView? = NotchStateFlagHolder.loadingLottie
                if (loadingAnimation != null) {
                    loadingAnimation.cancelAnimation()
                    loadingAnimation.removeAllAnimatorListeners()
                    loadingAnimation.clearAnimation()
                    loadingAnimation.setProgress(0.0f)
                }
                idle = true
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Checks only the two preference flags; the connection and size checks happen later in
     * launchAutoShow.
     */
    suspend fun scheduleAutoShow(context: Context) {
        try {
            val showOnboarding = withContext(Dispatchers.IO) {
                NotchPreferences.isWelcomePopupEnabled(MyAccesibilityService.service)
            }
            val serviceAlreadyRunning = withContext(Dispatchers.IO) {
                NotchPreferences.isWelcomePressed(MyAccesibilityService.service)
            }
            if (!showOnboarding && !serviceAlreadyRunning) {
                try {
                    // Clearing the old handler's queue keeps repeated calls from stacking several
                    // delayed checks.
                    handler?.removeCallbacksAndMessages(null)
                    handler = null
                } catch (ignored: Exception) {
                }
                handler = Handler(Looper.getMainLooper())
                // Run the auto-show check again after ten seconds
                val runnable = Runnable { schedule(context) }
                pendingRunnable = runnable
                // Delay is in milliseconds.
                handler?.postDelayed(runnable, 10000)
            }
        } catch (ignored: Exception) {
        }
    }
}
