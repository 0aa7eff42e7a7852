/*
 * Drives the side effects of one MotionLayout transition according to the AnimEndState and phase
 * fixed at construction. The start callback can make the fade view visible, progress callbacks
 * past 0.4 or 0.9 schedule hiding of the track view through NotchAnimator.hideDelayed, set the
 * card radius and resize the image, and completion can fade out and hide. Each scheduled hide also
 * stamps NotchAnimator.lastViewUpdateTime. Every progress branch requires phase 0 and a transition
 * starting at R.id.start.
 */
package app.notch2

import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R as SdpR

/**
 * Every view argument is nullable; each use goes through ?.let or ?. so a null view is skipped.
 */
class NotchMotionListener(
    private val state: AnimEndState,
    private val fadeView: View?,
    private val phase: Int,
    private val trackView: View?,
    private val cardView: CardView?,
    private val imageView: ImageView?,
    private val containerLayout: RelativeLayout?
) : MotionLayout.TransitionListener {
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
        // Drops any layer type on the MotionLayout as the transition begins.
        motionLayout?.setLayerType(View.LAYER_TYPE_NONE, null)
        // Only START_PROGRESS_RADIUS makes the fade view visible and opaque, and only when leaving
        // R.id.start.
        if (state == AnimEndState.START_PROGRESS_RADIUS && startId == R.id.start) {
            fadeView?.visibility = View.VISIBLE
            fadeView?.alpha = 1f
        }
    }

    override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
        // Progress is compared as Double, and this branch runs on every change at or past 0.4, not
        // just once.
        if ((state == AnimEndState.PROGRESS || state == AnimEndState.PROGRESS_RADIUS || state == AnimEndState.START_PROGRESS_RADIUS) &&
            progress >= 0.4 && phase == 0 && startId == R.id.start
        ) {
            NotchAnimator.lastViewUpdateTime = SystemClock.elapsedRealtime()
            trackView?.let { NotchAnimator.hideDelayed(it, 100L) }

            cardView?.let {
                // Rotation enabled picks _50sdp, otherwise _13sdp; both go through
                // scaleIntForFold, and a null context yields 0 before scaling.
                val radiusPx = if (NotchPreferences.isRotationEnabled(MyAccesibilityService.serviceState.context))
                    NotchManager.scaleIntForFold(MyAccesibilityService.serviceState.context?.resources?.getDimensionPixelSize(SdpR.dimen._50sdp) ?: 0)
                else
                    NotchManager.scaleIntForFold(MyAccesibilityService.serviceState.context?.resources?.getDimensionPixelSize(SdpR.dimen._13sdp) ?: 0)
                it.radius = radiusPx.toFloat()
            }
        }

        // Unlike the branch above this applies in any state, making the image a square with side
        // _40sdp.
        if (progress >= 0.4 && phase == 0 && startId == R.id.start) {
            imageView?.let {
                val lp = it.layoutParams
                lp.height = NotchManager.scaleIntForFold(MyAccesibilityService.serviceState.context?.resources?.getDimensionPixelSize(SdpR.dimen._40sdp) ?: 0)
                lp.width = NotchManager.scaleIntForFold(MyAccesibilityService.serviceState.context?.resources?.getDimensionPixelSize(SdpR.dimen._40sdp) ?: 0)
                it.layoutParams = lp
            }
        }

        // PROGRESS_09 waits until 0.9 progress before scheduling the hide.
        if (state == AnimEndState.PROGRESS_09 && progress >= 0.9 && phase == 0 && startId == R.id.start) {
            NotchAnimator.lastViewUpdateTime = SystemClock.elapsedRealtime()
            trackView?.let { NotchAnimator.hideDelayed(it, 100L) }
        }
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // COMPLETED hides the track view and fades fadeView to alpha 0 over 100 ms once R.id.end
        // is reached.
        if (state == AnimEndState.COMPLETED && currentId == R.id.end && phase == 0) {
            NotchAnimator.lastViewUpdateTime = SystemClock.elapsedRealtime()
            trackView?.let { NotchAnimator.hideDelayed(it, 100L) }
            fadeView?.animate()?.alpha(0f)?.setDuration(100)?.start()
        }
        // Runs on every completion regardless of state or phase, comparing with the layout held in
        // NotchLayoutHolder.
        if (containerLayout == NotchLayoutHolder.notifCardLayout) {
            WeatherIslandManager.syncActiveAnimationIfNeeded()
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
}
