/*
 * Draws a circular timer button with two looks. While idle it shows a filled circle with a white
 * stroke ring. While running it shows a white disc, an arc that sweeps clockwise from the top over
 * durationSeconds, and a red rounded square at the centre. start switches to RUNNING and drives
 * one shared ValueAnimator linearly from 0 to 1, and each frame stores the value in progress and
 * redraws. When the animation finishes, or on stop, reset or detach, the view goes back to IDLE
 * with zero progress.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.intuit.sdp.R
import kotlin.math.min

/**
 * Circular countdown timer view with an idle and a running state.
 */
class CircularTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Chooses which branch onDraw takes.
     */
    enum class State { IDLE, RUNNING }

    // State-specific properties
    private var state = State.IDLE
    /**
     * The fraction of the duration that has elapsed, from 0 to 1; the sweep is progress × 360.
     */
    private var progress = 0f

    // Configurations
    private var durationSeconds = 30

    // Animators
    private val animator = ValueAnimator()

    // Dimensions
    val boxSize = resources.getDimensionPixelSize(R.dimen._27sdp)
    val sdp4 = resources.getDimensionPixelSize(R.dimen._4sdp)
    val sdp2 = resources.getDimensionPixelSize(R.dimen._2sdp)

    private val idleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF383C")
        style = Paint.Style.FILL
    }

    private val runningFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFFFFF")
        style = Paint.Style.FILL
    }

    private val idleRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFFFFF")
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen._5sdp).toFloat()
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF383C")
        style = Paint.Style.STROKE
        strokeWidth = sdp4.toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.FILL
    }

    private val arcBounds = RectF()

    /**
     * animatedValue is a Float because start sets float values.
     */
    private fun updateProgress(animator: ValueAnimator) {
        progress = animator.animatedValue as Float
        invalidate()
    }

    /** Draws the red rounded box centred at (cx, cy). */
    fun drawBox(canvas: Canvas, cx: Float, cy: Float) {
        // Halving uses integer division, so a 41 px box gives a half-width of 20.
        val half = (boxSize / 2).toFloat()
        val corner = sdp4.toFloat()
        canvas.drawRoundRect(cx - half, cy - half, cx + half, cy + half, corner, corner, boxPaint)
    }

    /** Start the timer from 0 to 1 running state. */
    fun start() {
        // Calls made while a run is active are ignored; stop or reset first to restart.
        if (state == State.RUNNING) return
        state = State.RUNNING
        progress = 0f
        // Cancels before the shared animator's values and duration are reconfigured.
        animator.cancel()

        animator.apply {
            setFloatValues(0f, 1f)
            // Read here only, so the default 30 s becomes 30,000 ms for this run.
            duration = durationSeconds * 1000L
            interpolator = LinearInterpolator()
            addUpdateListener { updateProgress(it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A natural finish returns the view to idle.
                    reset()
                }
            })
            start()
        }
        invalidate()
    }

    /** Stop the timer and return to idle. */
    fun stop() {
        reset()
    }

    /** Reset the timer to its idle state. */
    fun reset() {
        // Cancelling first stops further update frames from overwriting the zeroed progress.
        animator.cancel()
        state = State.IDLE
        progress = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // ValueAnimator.cancel also fires onAnimationEnd, so a run in progress ends through reset
        // and the view returns to idle.
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The diameter is the smaller side minus a 2sdp margin on each side.
        val base = min(width, height) - (sdp2 * 2)
        val strokePad = progressPaint.strokeWidth
        val cx = width / 2f
        val cy = height / 2f

        when (state) {
            State.IDLE -> {
                // The radius is inset by half the progress stroke, matching the running arc's
                // radius rather than the ring's own stroke width.
                val radius = base / 2f - strokePad / 2f
                canvas.drawCircle(cx, cy, radius, idleFillPaint)
                canvas.drawCircle(cx, cy, radius, idleRingPaint)
            }

            State.RUNNING -> {
                val baseRadius = base / 2f
                // The disc uses the full half-base radius.
                canvas.drawCircle(cx, cy, baseRadius, runningFillPaint)

                // Centring the stroke half a stroke inward puts the arc's outer edge on the disc's
                // edge.
                val arcRadius = baseRadius - strokePad / 2f
                arcBounds.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius)
                // For example, progress 0.25 sweeps 90° clockwise from 12 o'clock.
                val sweep = progress * 360f
                canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint)
                drawBox(canvas, cx, cy)
            }
        }
    }

    /** Sets the timer duration in seconds. */
    fun setDuration(seconds: Int) {
        // Only start reads this, so the change applies to the next run, not one already in
        // progress.
        durationSeconds = seconds
    }
}
