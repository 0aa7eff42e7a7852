package com.zentenix.notchscreenviex.serviceutils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.airbnb.lottie.LottieDrawable
import app.notch2.CallSessionManager
import app.notch2.PanelVisibilityController
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import island.NotchStateFlagHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The welcome view shown in the notch once after setup (the built counterpart of
 * notchscreenview.serviceutils.NotchAutoShowManager).
 */
object WelcomeViewManager {

    // True until the welcome loading animation has been started; resetWelcome sets it back.
    @JvmField var isFirstLaunch = true
    @JvmField var welcomeScreenHandler: Handler? = null
    @JvmField var welcomeScreenRunnable: Runnable? = null

    /**
     * While the welcome was neither offered nor pressed, queues one check 10 s later; the check
     * shows the welcome view while the island is connected.
     */
    suspend fun scheduleAutoHide(context: Context) {
        try {
            val alreadyOffered = withContext(Dispatchers.IO) { NotchPreferences.isWelcomePopupEnabled(context) }
            val pressed = withContext(Dispatchers.IO) { NotchPreferences.isWelcomePressed(context) }
            if (!alreadyOffered && !pressed) {
                // At most one pending check from this object is queued.
                try {
                    welcomeScreenHandler?.removeCallbacksAndMessages(null)
                    welcomeScreenHandler = null
                } catch (ignored: Exception) {
                }
                welcomeScreenHandler = Handler(Looper.getMainLooper())
                val runnable = Runnable { launchWelcome(context) }
                welcomeScreenRunnable = runnable
                welcomeScreenHandler?.postDelayed(runnable, 10000)
            }
        } catch (ignored: Exception) {
        }
    }

    private fun launchWelcome(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val alreadyOffered = withContext(Dispatchers.IO) { NotchPreferences.isWelcomePopupEnabled(context) }
                val pressed = withContext(Dispatchers.IO) { NotchPreferences.isWelcomePressed(context) }
                if (!alreadyOffered && !pressed && MyAccesibilityService.isConnected()) {
                    MyAppIsland.logEvent(MyAccesibilityService.service, "Notch", "Auto_WelcomeViewShow")
                    showWelcome(context)
                } else {
                    // Not shown, so not marked as offered; the next schedule can retry.
                    return@launch
                }
            } catch (e: Exception) {
                // Not marked as offered, so the next schedule can retry.
                return@launch
            }
            try {
                withContext(Dispatchers.IO) { NotchPreferences.setWelcomePopup(context, true) }
            } catch (e: Exception) {
            }
        }
    }

    private fun showWelcome(context: Context) {
        try {
            NotchStateFlagHolder.showWelcomeLayout(context)
            PanelVisibilityController.showNotchLPanel()
            // It goes with the island's collapse after the pop-up duration.
            CallSessionManager.startNotchTimer()
        } catch (e: Exception) {
            return
        }
        try {
            NotchStateFlagHolder.loadingLottie?.let { lottie ->
                lottie.cancelAnimation()
                lottie.clearAnimation()
                lottie.progress = 0f
                lottie.repeatCount = LottieDrawable.INFINITE
                lottie.playAnimation()
            }
            isFirstLaunch = false
        } catch (ignored: Exception) {
        }
    }

    /** Stops and rewinds the welcome loading animation; does nothing when it was never started. */
    fun resetWelcome() {
        try {
            if (!isFirstLaunch) {
                NotchStateFlagHolder.loadingLottie?.let { lottie ->
                    lottie.cancelAnimation()
                    lottie.clearAnimation()
                    lottie.progress = 0f
                }
                isFirstLaunch = true
            }
        } catch (ignored: Exception) {
        }
    }
}
