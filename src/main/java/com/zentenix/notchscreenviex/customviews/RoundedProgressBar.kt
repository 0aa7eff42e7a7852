package com.zentenix.notchscreenviex.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A horizontal bar with rounded ends that fills from the left with the progress (0 to 100) over
 * its background colour; the charging indicator shows the battery level with it.
 */
class RoundedProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val bounds = RectF()
    private var progress = 0f
    private var radius = 0f

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 100f)
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setProgressBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    /** Corner radius in pixels. */
    fun setRadius(px: Int) {
        radius = px.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        bounds.set(left, paddingTop.toFloat(), right, (height - paddingBottom).toFloat())
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint)
        bounds.right = left + (right - left) * progress / 100f
        if (bounds.right > left) canvas.drawRoundRect(bounds, radius, radius, progressPaint)
    }
}
