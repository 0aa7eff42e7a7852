/*
 * Reacts to a MotionLayout transition between the smallCall and bigCall constraint sets, and only
 * when the listener was built with state PROGRESS_COMPLETED. While a transition starting at
 * smallCall passes 40% progress with mode 0, it stamps NotchAnimator with the elapsed-realtime
 * clock and posts a delayed refresh of the layout. When a transition lands on bigCall, it rewires
 * the MotionLayout to run bigCall→smallCall and rewinds progress to 0.
 */
package app.notch2

import android.os.SystemClock
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R

/**
 * MotionLayout TransitionListener that refreshes the layout while moving away from
 * the small call state and resets the transition once the big call state is reached.
 */
class BigCallTransitionListener(
    private val state: AnimEndState,
    private val mode: Int,
    private val layout: RelativeLayout?,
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
        // onTransitionChange fires on every frame, so once progress reaches 0.4 this block runs
        // again on each later frame (for example at 0.4, 0.55 and 1.0), each time storing a fresh
        // timestamp and posting another 100 ms refresh.
        if (state == AnimEndState.PROGRESS_COMPLETED && progress >= 0.4f && mode == 0 && startId == R.id.smallCall) {
            NotchAnimator.setLastLayoutUpdateTime(SystemClock.elapsedRealtime())
            layout?.let { NotchAnimator.postViewRefreshDelayed(it, delayMs = 100L) }
        }
    }

    override fun onTransitionCompleted(
        motionLayout: MotionLayout?,
        currentId: Int,
    ) {
        if (state != AnimEndState.PROGRESS_COMPLETED) {
            return
        }
        // setTransition must come before progress = 0. That way 0 refers to the start of the new
        // bigCall→smallCall transition, which leaves the view resting on bigCall, and the next run
        // heads back to smallCall.
        if (currentId == R.id.bigCall) {
            motionLayout?.setTransition(R.id.bigCall, R.id.smallCall)
            NotchAnimator.setTargetId(R.id.bigCall)
            motionLayout?.progress = 0f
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
