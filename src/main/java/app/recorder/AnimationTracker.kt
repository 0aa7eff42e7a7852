/*
 * Animates views: it collapses and expands a view's height over 300 ms, and gives touch feedback
 * by dimming and shrinking a view while it is pressed. Collapse and expand share one animator slot
 * in this singleton, so starting either cancels whichever height animation was started last,
 * whatever view it was on. toggleExpansion picks the direction from a visibility constant, and
 * attachPressFeedback installs pressFeedback as a view's touch listener.
 */
package app.recorder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View

object AnimationTracker {
    /**
     * Holds the most recent height animator from collapseView or expandView; it is shared by every
     * view, so animating a second view cancels the first one partway.
     */
    private var currentAnimator: ValueAnimator? = null

    fun collapseView(view: View) {
        try {
            currentAnimator?.cancel()
            // Animates from the view's last measured height down to 0, writing each value into
            // layoutParams.height and requesting layout so the parent resizes with it.
            val anim = ValueAnimator.ofInt(view.measuredHeight, 0).apply {
                addUpdateListener { animation ->
                    view.layoutParams.height = animation.animatedValue as Int
                    view.requestLayout()
                }
                addListener(object : AnimatorListenerAdapter() {
                    // Hides the view only when the animation ends, so it stays laid out while it
                    // shrinks.
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }
                })
                duration = 300
            }
            anim.start()
            currentAnimator = anim
        } catch (e: Exception) {
            // On any exception the view is hidden at once, without animation.
            view.visibility = View.GONE
        }
    }

    fun expandView(view: View) {
        try {
            currentAnimator?.cancel()
            // Measures at the parent's exact width with unbounded height to find the height the
            // content needs at that width, e.g. the wrapped height for a parent 1080 px wide.
            view.measure(
                View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            val targetHeight = view.measuredHeight
            // Height is set to 0 before the view becomes visible so it does not show at full size
            // before the first animation frame.
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE

            val anim = ValueAnimator.ofInt(0, targetHeight).apply {
                addUpdateListener { animation ->
                    view.layoutParams.height = animation.animatedValue as Int
                    view.requestLayout()
                }
                duration = 300
            }
            anim.start()
            currentAnimator = anim
        } catch (e: Exception) {
            // On failure the view is simply shown, with whatever layout height it already has.
            view.visibility = View.VISIBLE
        }
    }

    fun toggleExpansion(view: View?, visibility: Int) {
        if (view == null) return
        // Any other value, such as GONE or INVISIBLE, collapses the view.
        if (visibility == View.VISIBLE) {
            expandView(view)
        } else {
            collapseView(view)
        }
    }

    fun attachPressFeedback(view: View?) {
        // Replaces any existing touch listener on the view; every feedback animation runs for 50
        // ms.
        view?.setOnTouchListener { v, event -> pressFeedback(50, v, event) }
    }

    /**
     * Returns false for every event, so the touch is not consumed and the view's own touch and
     * click handling still runs.
     */
    fun pressFeedback(duration: Int, view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A press dims the view to 60% alpha and shrinks it to 95% scale; each property
                // gets its own animator starting from its current value.
                ObjectAnimator.ofFloat(view, "alpha", 0.6f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleX", 0.95f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleY", 0.95f).setDuration(duration.toLong()).start()
            }
            MotionEvent.ACTION_UP -> {
                ObjectAnimator.ofFloat(view, "alpha", 1f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleX", 1f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleY", 1f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "alpha", 1f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleX", 1f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleY", 1f).setDuration(duration.toLong()).start()
                return false
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture restores full alpha and scale, just as a release does.
                ObjectAnimator.ofFloat(view, "alpha", 1f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleX", 1f).setDuration(duration.toLong()).start()
                ObjectAnimator.ofFloat(view, "scaleY", 1f).setDuration(duration.toLong()).start()
            }
        }
        return false
    }
}
