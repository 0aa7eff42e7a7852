package app.notch2

import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService

/**
 * ViewTreeObserver listener used to keep MotionLayout/layout state in sync after
 * layout work has been scheduled.
 */
class LayoutReadyListener(
    private val motionLayout: MotionLayout,
    private val firstLayout: RelativeLayout?,
    private val secondLayout: RelativeLayout?
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The listener removes itself first, so its setup runs for a single layout pass only.
     */
    override fun onGlobalLayout() {
        MyAccesibilityService.serviceState.getRootView()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        // Starts from the small call end at progress 0 with a 350 ms duration; the reset is posted
        // so it runs after the progress change has been applied.
        motionLayout.setTransition(R.id.smallCall, R.id.bigCall)
        NotchAnimator.setTargetId(R.id.smallCall)
        motionLayout.progress = 0f
        motionLayout.setTransitionDuration(350)
        motionLayout.post { resetProgress(motionLayout) }
        NotchAnimator.scheduleLayoutRefresh(firstLayout, secondLayout)
    }

    companion object {
        /**
         * Besides running the layout to its end state, this also clears the panel animation flag.
         */
        fun resetProgress(layout: MotionLayout) {
            layout.transitionToEnd()
            NotchPanelState.setAnimationEnabled(false)
        }
    }
}
