package extensions

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.recorder.AnimationTracker

/** Gives the view the app's short press feedback (fade and shrink while pressed). */
fun View.addTouchAnimation() {
    AnimationTracker.attachPressFeedback(this)
}

/**
 * Shrinks the view to [scale] while it is pressed and restores it on release. The touch is not
 * consumed, so click listeners still fire.
 */
fun View.addTouchScaleAnimation(scale: Float, duration: Long) {
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                ObjectAnimator.ofFloat(v, "scaleX", scale).setDuration(duration).start()
                ObjectAnimator.ofFloat(v, "scaleY", scale).setDuration(duration).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                ObjectAnimator.ofFloat(v, "scaleX", 1f).setDuration(duration).start()
                ObjectAnimator.ofFloat(v, "scaleY", 1f).setDuration(duration).start()
            }
        }
        false
    }
}

/** Shows the text in the bold style used for titles and codes. */
fun TextView.applyTextStyle() {
    setTypeface(typeface, Typeface.BOLD)
}
