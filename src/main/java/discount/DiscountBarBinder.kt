package discount

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Sets the decorative wave of an offer screen in motion: the wave drifts sideways and back, without
 * end, while the view is attached.
 */
class DiscountBarBinder {

    fun bind(waveView: View?) {
        if (waveView == null) return
        // The distance depends on the laid-out width, so the motion starts once the view has one.
        waveView.post {
            try {
                val distance = waveView.width * 0.1f
                val animator = ObjectAnimator.ofFloat(waveView, "translationX", 0f, -distance)
                animator.duration = 2000
                animator.interpolator = LinearInterpolator()
                animator.repeatCount = ValueAnimator.INFINITE
                animator.repeatMode = ValueAnimator.REVERSE
                waveView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        if (!animator.isStarted) animator.start()
                    }
                    override fun onViewDetachedFromWindow(v: View) {
                        animator.cancel()
                    }
                })
                animator.start()
            } catch (_: Exception) {
            }
        }
    }
}
