/*
 * Turns raw touch events on a view into taps, double taps, long presses and stepped drag
 * callbacks. It does this by feeding each event to a GestureDetector whose inner listener forwards
 * to the hook methods. A drag is measured from an anchor point set on touch-down, in 40-pixel
 * steps per axis. The anchor moves whenever the finger reverses direction, so counting restarts
 * from zero. All drag state lives in the inner listener, and onDown must run first in each gesture
 * to reset it before onScroll reads it.
 */
package app.recorder

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil

abstract class GestureTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector: GestureDetector

    init {
        // GestureCallbacks is an inner class, so its callbacks can call this listener's hook
        // methods directly.
        gestureDetector = GestureDetector(context, GestureCallbacks())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The view keeps receiving a gesture only when the detector consumes its down event, which
        // onDown always does by returning true.
        return gestureDetector.onTouchEvent(event)
    }

    // -------------------------
    // Gesture Delegates
    // -------------------------

    open fun onSingleTap(e: MotionEvent?) {}
    open fun onDoubleTapped(e: MotionEvent?) {}
    open fun onTouchDown(e: MotionEvent) {}
    /**
     * This is the only abstract hook, so every subclass must handle long presses; the other hooks
     * have empty bodies.
     */
    abstract fun onLongPressed(e: MotionEvent)
    fun onVerticalStepUp(steps: Int) {}
    fun onVerticalStepDown(steps: Int) {}
    open fun onHorizontalStepLeft(steps: Int) {}
    open fun onHorizontalStepRight(steps: Int) {}

    // -------------------------
    // Gesture Detector Logic
    // -------------------------

    inner class GestureCallbacks : GestureDetector.SimpleOnGestureListener() {

        /**
         * verticalLatched marks a downward drag and verticalDirectionUp an upward one; at most one
         * is true, and both stay false until the first vertical step.
         */
        private var verticalLatched = false
        private var verticalDirectionUp = false
        /**
         * horizontalDirectionRight marks a rightward drag and horizontalLatched a leftward one,
         * mirroring the vertical pair.
         */
        private var horizontalDirectionRight = false
        private var horizontalLatched = false

        /**
         * Anchor of the drag in view coordinates, set on down and moved to the current point on
         * each direction reversal.
         */
        private var downX = 0f
        private var downY = 0f

        /**
         * Step counts from the last scroll event; onDown does not reset them, so they carry over
         * between gestures.
         */
        private var lastVerticalSteps = 0
        private var lastHorizontalSteps = 0
        /**
         * Signed pixel distance from the anchor, rounded up, plus its value on the previous scroll
         * event for detecting reversals.
         */
        private var verticalDelta = 0L
        private var horizontalDelta = 0L
        private var prevVerticalDelta = 0L
        private var prevHorizontalDelta = 0L

        /**
         * Pixels of drag per step: steps are the delta divided by this, truncated toward zero, so
         * 85 px gives 2 and -39 px gives 0.
         */
        private val STEP_PX = 40L

        // Direction latching
        private var allowVerticalStep = true
        /**
         * Cleared after the first step on each axis, so only that step sets a direction flag;
         * later changes come from the reversal checks.
         */
        private var allowHorizontalStep = true

        override fun onDown(event: MotionEvent): Boolean {
            downX = event.x
            downY = event.y
            allowVerticalStep = true
            allowHorizontalStep = true
            verticalLatched = false
            verticalDirectionUp = false
            horizontalLatched = false
            horizontalDirectionRight = false
            verticalDelta = 0L
            prevVerticalDelta = 0L
            horizontalDelta = 0L
            prevHorizontalDelta = 0L
            onTouchDown(event)
            // Returning true claims the gesture, so the detector goes on to report scrolls, taps
            // and long presses for it.
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            onLongPressed(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapped(e)
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            try{
                // -------------------------
                // Vertical movement
                // -------------------------
                prevVerticalDelta = verticalDelta
                // A positive delta means the finger moved down from the anchor, since screen y
                // grows downward.
                verticalDelta = ceil((e2.y - downY).toDouble()).toLong()
                // The delta grew while the drag was marked upward, so it turned downward;
                // re-anchoring at the current point makes the delta 0 and restarts the count.
                if (prevVerticalDelta < verticalDelta && verticalDirectionUp) {
                    verticalLatched = true
                    verticalDirectionUp = false
                    downY = e2.y
                    verticalDelta = ceil((e2.y - downY).toDouble()).toLong()
                } else if (prevVerticalDelta > verticalDelta && verticalLatched) {
                    // The delta shrank during a downward drag, so it turned upward. For example,
                    // after reaching +85 a move back to +80 re-anchors here, and 40 px further up
                    // then gives -1 step.
                    verticalDirectionUp = true
                    verticalLatched = false
                    downY = e2.y
                    verticalDelta = ceil((e2.y - downY).toDouble()).toLong()
                }

                // Fires when the step count changes, and on every event while the count is 0. The
                // reported count is cumulative from the anchor, not the change since the last
                // call.
                if (lastVerticalSteps != (verticalDelta / STEP_PX).toInt() || lastVerticalSteps == 0) {
                    lastVerticalSteps = (verticalDelta / STEP_PX).toInt()
                    when {
                        lastVerticalSteps > 0 -> {
                            if (allowVerticalStep) {
                                allowVerticalStep = false
                                verticalLatched = true
                            }
                            // Receives a positive count, for example 2 after 85 px down.
                            onVerticalStepDown(lastVerticalSteps)
                        }

                        lastVerticalSteps < 0 -> {
                            if (allowVerticalStep) {
                                allowVerticalStep = false
                                verticalDirectionUp = true
                            }
                            // Receives a negative count, for example -1 after 40 px up.
                            onVerticalStepUp(lastVerticalSteps)
                        }
                    }
                }

                // -------------------------
                // Horizontal movement
                // -------------------------
                prevHorizontalDelta = horizontalDelta
                // A positive delta means the finger moved right of the anchor.
                horizontalDelta = ceil((e2.x - downX).toDouble()).toLong()
                // The delta grew while the drag was marked leftward, so it turned right;
                // re-anchoring restarts the count from zero.
                if (prevHorizontalDelta < horizontalDelta && horizontalLatched) {
                    horizontalDirectionRight = true
                    horizontalLatched = false
                    downX = e2.x
                    horizontalDelta = ceil((e2.x - downX).toDouble()).toLong()
                } else if (prevHorizontalDelta > horizontalDelta && horizontalDirectionRight) {
                    // The delta shrank while the drag was marked rightward, so it turned left.
                    horizontalLatched = true
                    horizontalDirectionRight = false
                    downX = e2.x
                    horizontalDelta = ceil((e2.x - downX).toDouble()).toLong()
                }

                // Same rule as the vertical count: right steps arrive positive and left steps
                // negative.
                if (lastHorizontalSteps != (horizontalDelta / STEP_PX).toInt() || lastHorizontalSteps == 0) {
                    lastHorizontalSteps = (horizontalDelta / STEP_PX).toInt()
                    when {
                        lastHorizontalSteps > 0 -> {
                            if (allowHorizontalStep) {
                                allowHorizontalStep = false
                                horizontalDirectionRight = true
                            }
                            onHorizontalStepRight(lastHorizontalSteps)
                        }

                        lastHorizontalSteps < 0 -> {
                            if (allowHorizontalStep) {
                                allowHorizontalStep = false
                                horizontalLatched = true
                            }
                            onHorizontalStepLeft(lastHorizontalSteps)
                        }
                    }
                }
            } catch (_: Exception) {
            }


            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            event2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean = true

        /**
         * Confirmed single taps are consumed without calling any hook.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = true
        /**
         * GestureDetector also calls this on the first tap of a double tap, so onSingleTap fires
         * then as well.
         */
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            onSingleTap(event)
            return true
        }
    }

    companion object

}
