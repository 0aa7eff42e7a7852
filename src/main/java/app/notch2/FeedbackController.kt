/*
 * Hides the notch overlays either after an idle delay or at once, depending on two user
 * preferences. restartJob replaces any pending timer with a coroutine that waits the stored delay
 * and then switches to the main thread to hide. cancelAndHide drops that timer and hides
 * immediately. Both end in hideOverlayViews and share the single job field, so at most one delayed
 * hide is pending; errors are silently swallowed.
 */
package app.notch2

import android.view.View
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FeedbackController {
    var job: Job? = null
    /**
     * SupervisorJob keeps the scope usable after one hide coroutine fails, so later restartJob
     * calls can still launch.
     */
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun restartJob() {
        try {
            val service = MyAccesibilityService
            if (NotchPreferences.isAutoHideAtUnused(service.getContext())) {
                // Cancelling first makes repeated calls restart the countdown rather than queue
                // several hides.
                job?.cancel()
                job = scope.launch {
                    val delayMillis = NotchPreferences.getAutoHideAfter(service.getContext())
                    delay(delayMillis)
                    // View changes need the main thread, while the delay itself runs on IO.
                    withContext(Dispatchers.Main) {
                        hideOverlayViews()
                    }
                }
            }
        } catch (e: Exception) { }
    }

    fun cancelAndHide() {
        try {
            val service = MyAccesibilityService
            if (NotchPreferences.isInstantHideEnabled(service.getContext())) {
                job?.cancel()
                job = null
                hideOverlayViews()
            }
        } catch (e: Exception) { }
    }

    fun hideOverlayViews() {
        try {
            IslandAnimator.hideIsland(true)

            val service = MyAccesibilityService
            // 0 is View.VISIBLE; the stored visibility, not the view's own, decides whether to
            // hide, and it is updated too so both stay in step.
            if (service.getPrimaryOverlayVisibility() == 0) {
                service.getPrimaryOverlayView()?.visibility = View.GONE
                service.setPrimaryOverlayVisibility(View.GONE)
            }
            if (service.getSecondaryOverlayVisibility() == 0) {
                service.getSecondaryOverlayView()?.visibility = View.GONE
                service.setSecondaryOverlayVisibility(View.GONE)
            }
        } catch (e: Exception) { }
    }
}
