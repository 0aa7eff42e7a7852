/*
 * Draws an animated sweep-gradient stroke around a rounded rectangle, on top of the children of a
 * FrameLayout. A repeating ValueAnimator moves `rotation`, and each update calls invalidate.
 * `dispatchDraw` then draws the children, builds a shader rotated by that angle, and strokes the
 * cached `rect` with the cached `radii`. The property setters keep the paint, rect, radii and
 * animator in step. The attach, detach and visibility callbacks start and cancel the animator
 * unless `setVisibilityHandler(false)` turns that handling off.
 */
package com.zentenix.notchscreenviex.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

class GradientBorderAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 8f
        }
    private val path = Path()
    private val rect = RectF()
    private val matrix = Matrix()
    private val radii = FloatArray(8)

    /**
     * Gradient angle in degrees, with 270 as the rest angle. Stopping the animation and its end
     * listener both put it back here.
     */
    private var rotation = 270f
    private var animator: ValueAnimator? = null

    var borderWidth = 8f
        set(value) {
            field = value
            paint.strokeWidth = value
            // Radii and rect both depend on the stroke width, because the path is inset by half
            // the stroke.
            updateRadii(cornerRadius)
            updateRect()
            invalidate()
        }

    private var handleVisibility = true

    var cornerRadius = 24f
        set(value) {
            field = value
            updateRadii(value)
            invalidate()
        }

    var animationDuration = 1000L
        set(value) {
            field = value
            animator?.let { anim ->
                val wasRunning = anim.isRunning
                anim.cancel()
                anim.duration = value
                if (wasRunning) anim.start()
            }
        }

    var gradientColors = intArrayOf(
        Color.parseColor("#00000000"),
        Color.parseColor("#FFFFFF00"),
    )
        set(value) {
            // SweepGradient needs at least two colors, so shorter arrays are ignored and the
            // previous colors stay.
            if (value.size < 2) return
            field = value
            invalidate()
        }

    var animating = true
        set(value) {
            if (field == value) return
            field = value
            if (value) startAnimation() else stopAnimation()
        }

    // Speed multiplier: 1.0 = normal, 2.0 = twice as fast, 0.5 = half speed
    var speed = 1f
        set(value) {
            if (field == value) return
            field = value.coerceAtLeast(0.1f)
            // The sweep span is built into the animator's value range, so a new speed needs a new
            // animator.
            restartAnimator(field)
        }

    init {
        setWillNotDraw(false)
        clipToPadding = false
        clipChildren = false
        updateRadii(cornerRadius)
        initAnimator()
    }

    private fun initAnimator() {
        animator = createAnimator(speed)
    }

    /**
     * Animates from 270 to 270 + 360 × multiplier within one duration. With a multiplier of 2 that
     * is 270..990, two turns per cycle. With 0.5 it is 270..450, so after the modulo the angle
     * runs 270→359→0→90 and then jumps back to 270.
     */
    private fun createAnimator(multiplier: Float): ValueAnimator {
        val base = 360f
        val value = base * multiplier
        return ValueAnimator.ofFloat(270f, 270f + value).apply {
            duration = animationDuration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                rotation = (it.animatedValue as Float) % 360
                invalidate()
            }
            addListener(
                object : AnimatorListenerAdapter() {
                    // `cancel()` also ends the animator, so both stopping and hiding the view
                    // reset the angle to the rest position.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        rotation = 270f
                        invalidate()
                    }
                },
            )
        }
    }

    private fun startAnimation() {
        // Skips an animator that is already running, so a repeated start does not snap it back to
        // its start value.
        animator?.takeIf { !it.isRunning }?.start()
    }

    private fun stopAnimation() {
        animator?.cancel()
        rotation = 270f
        invalidate()
    }

    private fun updateRadii(corner: Float) {
        // Insets the corners by half the stroke so the stroke's outer edge follows `cornerRadius`.
        // For example, corner 24 and width 8 give 20 in all eight x/y slots.
        val r = (corner - borderWidth / 2f).coerceAtLeast(0f)
        for (i in radii.indices) {
            radii[i] = r
        }
    }

    private fun updateShader() {
        if (width == 0 || height == 0) return
        val cx = width / 2f
        val cy = height / 2f
        // Rotates about the view centre, so the sweep's start direction turns with `rotation`.
        matrix.setRotate(rotation, cx, cy)

        // A new shader is built on every draw. With null positions the colors are spread evenly
        // around the circle.
        val shader = SweepGradient(cx, cy, gradientColors, null)
        shader.setLocalMatrix(matrix)
        paint.shader = shader
    }

    private fun updateRect() {
        if (width == 0 || height == 0) return
        val half = borderWidth / 2f
        // Inset by half the stroke so the centred stroke stays inside the view bounds.
        rect.set(half, half, width - half, height - half)
    }

    private fun restartAnimator(newSpeed: Float) {
        // Reads the `animating` flag, not the animator's running state, so a paused but enabled
        // animation is restarted.
        val wasRunning = animating
        stopAnimation()
        animator?.cancel()
        animator = createAnimator(newSpeed)
        if (wasRunning) startAnimation()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the border is painted over them.
        super.dispatchDraw(canvas)
        if (width == 0 || height == 0) return

        updateShader()
        path.reset()
        // `rect` changes only in `onSizeChanged` and the `borderWidth` setter.
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (animating) startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRect()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if(handleVisibility) {
            when (visibility) {
                // Hiding the view cancels the animator but leaves `animating` set, so it resumes
                // on VISIBLE.
                VISIBLE -> if (animating && (animator == null || !animator!!.isRunning)) startAnimation()
                INVISIBLE, GONE -> animator?.cancel()
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if(handleVisibility) {
            when (visibility) {
                VISIBLE -> if (animating && (animator == null || !animator!!.isRunning)) startAnimation()
                INVISIBLE, GONE -> animator?.cancel()
            }
        }
    }

    /** Sets the gradient's angle in degrees; the caller requests the redraw. */
    fun setAngle(angle: Float) {
        // A running animator overwrites this angle on its next update.
        rotation = angle
    }

    fun setVisibilityHandler(handle: Boolean) {
        handleVisibility = handle
    }

    companion object {
        /**
         * Splits on ";" and keeps empty pieces, so "a;;b" gives ["a", "", "b"]. The pieces are
         * returned as strings and are not checked as colors.
         */
        fun parse(colors: String): List<String> {
            val list = ArrayList<String>()
            for (s in colors.split(";")) {
                list.add(s)
            }
            return list
        }
    }
}
