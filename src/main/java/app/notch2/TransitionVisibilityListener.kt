/*
 * Ties one layout's visibility to a smallCall/bigCall transition, acting only for listeners built
 * with state PROGRESS_COMPLETED. While a transition starting at bigCall runs and triggerLayout is
 * visible, hiddenLayout is hidden from 10% progress on and refreshLayout gets a 50 ms delayed
 * refresh. When a transition ends on smallCall, triggerLayout itself is hidden. The start and
 * trigger hooks do nothing.
 */
package app.notch2

import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R

/**
 * MotionLayout TransitionListener that syncs view visibility with animation progress.
 */
class TransitionVisibilityListener(
    private val state: AnimEndState,
    private val triggerLayout: RelativeLayout?,
    private val hiddenLayout: RelativeLayout?,
    private val refreshLayout: RelativeLayout?,
) : MotionLayout.TransitionListener {

    override fun onTransitionStarted(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
    ) {
    }

    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float,
    ) {
        // This hook fires on every frame, so from progress 0.1 on the hide and the refresh post
        // repeat each frame, e.g. at 0.1, 0.3 and 1.0.
        if (state == AnimEndState.PROGRESS_COMPLETED && progress >= 0.1f) {
            if (triggerLayout?.visibility == View.VISIBLE
            ) {
                if (startId == R.id.bigCall) {
                    hiddenLayout?.visibility = View.GONE
                    refreshLayout?.let {
                        NotchAnimator.postViewRefreshDelayed(it, delayMs = 50L)
                    }
                }
            }
        }
    }

    override fun onTransitionCompleted(
        motionLayout: MotionLayout?,
        currentId: Int,
    ) {
        if (state != AnimEndState.PROGRESS_COMPLETED) {
            return
        }
        // Hiding triggerLayout here also stops the change hook from acting on later transitions,
        // since that hook requires triggerLayout to be visible.
        if (currentId == R.id.smallCall) {
            if (triggerLayout?.visibility == View.VISIBLE) {
                triggerLayout.visibility = View.GONE
            }
        }
    }

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float,
    ) {
    }
}
