package app.gesture

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Touch listener for an island view that reports a downward swipe on it: the point where the
 * finger went down and the point where it lifted, in screen coordinates. Taps and sideways or
 * upward moves are left to the view.
 */
class SwipeGestures(private val listener: SwipeListener) : View.OnTouchListener {

    interface SwipeListener {
        fun onMove(x1: Float, y1: Float, x2: Float, y2: Float)
    }

    private var downX = 0f
    private var downY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                // A view that does not take clicks would otherwise not get the rest of the
                // gesture.
                return !v.isClickable
            }
            MotionEvent.ACTION_UP -> {
                val dy = event.rawY - downY
                val dx = event.rawX - downX
                if (dy > ViewConfiguration.get(v.context).scaledTouchSlop && dy > Math.abs(dx)) {
                    listener.onMove(downX, downY, event.rawX, event.rawY)
                    // Consumed, so the swipe does not also count as a click.
                    return true
                }
            }
        }
        return false
    }
}
