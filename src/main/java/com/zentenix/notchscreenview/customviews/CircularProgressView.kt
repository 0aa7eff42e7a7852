/*
 * Draws a round progress ring: a full background circle under a coloured arc. In determinate mode
 * the arc starts at the top and grows clockwise in proportion to progress over max. In
 * indeterminate mode it is a quarter-circle segment that spins. The spin comes from
 * spinnerRunnable, which reposts itself on the view's message queue every 100 ms while
 * indeterminate is on. setIndeterminate and attaching restart that chain, and detaching or
 * disabling removes it. arcBounds stays empty until onSizeChanged runs, so no arc appears before
 * the first layout.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.zentenix.notchscreenview.R
import kotlin.math.min

class CircularProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    // --- Paints and bounds ---
    private val progressPaint: Paint
    private val backgroundPaint: Paint
    /**
     * The square that both arcs are drawn in, set in onSizeChanged.
     */
    private val arcBounds = RectF()

    // --- State ---
    private var max: Int = 10_000
    private var progress: Int = 0
    private var isIndeterminate: Boolean = false
    private var spinnerAngle: Float = 0f
    val spinnerRunnable: Runnable = object : Runnable {
        override fun run() {
            // Once indeterminate is turned off, this stops the repost chain at its next tick.
            if (!isIndeterminate) return
            // Each tick adds 6°, so at 100 ms per tick one full turn takes 60 ticks, or 6 s; the
            // modulo keeps the angle within 0 to under 360.
            spinnerAngle = (spinnerAngle + 6f) % 360f
            invalidate()
            postDelayed(this, 100)
        }
    }

    init {
        // Painters
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 4f.dpToPx()
            strokeCap = Paint.Cap.ROUND
        }

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 4f.dpToPx()
            strokeCap = Paint.Cap.ROUND
        }

        // Attr styling
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView)
        // These fallbacks are used when the layout does not set the attribute.
        val bg = ta.getColor(R.styleable.CircularProgressView_cpv_bgColor, Color.parseColor("#4037A3DE"))
        val pr = ta.getColor(R.styleable.CircularProgressView_cpv_progressColor, Color.parseColor("#37A3DE"))
        ta.recycle()

        backgroundPaint.color = bg
        progressPaint.color = pr
    }

    /**
     * Scales dp by display density, so 4 dp at density 2.75 gives 11 px.
     */
    fun Float.dpToPx(): Float {
        return this * resources.displayMetrics.density
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This resumes a spin that onDetachedFromWindow stopped; removing first prevents a second
        // chain from running.
        if (isIndeterminate) {
            removeCallbacks(spinnerRunnable)
            post(spinnerRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(spinnerRunnable)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The background is always a full 360° ring, drawn before the arc so the arc sits on top.
        canvas.drawArc(arcBounds, 0f, 360f, false, backgroundPaint)

        if (isIndeterminate) {
            // The segment starts at spinnerAngle and sweeps 90°, so its start moves with each
            // tick.
            canvas.drawArc(arcBounds, spinnerAngle, 90f, false, progressPaint)
        } else {
            // Float division: progress 2,500 of the default 10,000 sweeps 90°, starting from -90°,
            // which is 12 o'clock.
            val angle = 360f * (progress / max.toFloat())
            canvas.drawArc(arcBounds, -90f, angle, false, progressPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The smaller side keeps the circle inside the view, and the half-stroke inset keeps the
        // stroke from being clipped. For example, 200×300 px with a 12 px stroke gives bounds
        // 6..194 at the top-left.
        val size = min(w, h).toFloat()
        val half = progressPaint.strokeWidth / 2f
        arcBounds.set(half, half, size - half, size - half)
    }

    // --- Public API ---
    fun setProgress(progress: Int) {
        // Clamped to 0..max as max stands now; a later setMax does not re-clamp the stored value.
        this.progress = progress.coerceIn(0, max)
        invalidate()
    }

    fun setMax(max: Int) {
        // There is no invalidate here, so the new max only shows on the next redraw, such as after
        // setProgress.
        this.max = max
    }

    fun setIndeterminate(enable: Boolean) {
        isIndeterminate = enable
        if (enable) {
            // Removing before posting keeps repeated enables from running two chains at double
            // speed.
            removeCallbacks(spinnerRunnable)
            post(spinnerRunnable)
        } else {
            removeCallbacks(spinnerRunnable)
        }
        invalidate()
    }

    fun setBackgroundCircleColor(color: Int) {
        // An unchanged colour skips the redraw.
        if (backgroundPaint.color == color) return
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgressColor(color: Int) {
        if (progressPaint.color == color) return
        progressPaint.color = color
        invalidate()
    }

    /**
     * Assigns only when the value differs.
     */
    fun setVisibilityIfNeeded(vis: Int) {
        if (visibility != vis) {
            visibility = vis
        }
    }
}
