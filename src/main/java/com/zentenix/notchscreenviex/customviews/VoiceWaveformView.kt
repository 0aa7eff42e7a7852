/*
 * Draws a right-aligned bar waveform from amplitude samples, with the newest sample at the right
 * edge. addAmplitude scales each raw value into a small fraction, appends it, and requests a
 * redraw. onDraw trims the oldest samples to what fits the width unless paused, then draws each
 * sample as a rounded bar centred vertically, or as a thin line when it is near silent. The
 * amplitudes list is changed both by addAmplitude and by onDraw.
 */
package com.zentenix.notchscreenviex.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class VoiceWaveformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val amplitudes = mutableListOf<Float>()
    private val paint = Paint().apply {
        color = Color.parseColor("#FF3B30")
        strokeWidth = 0f
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private val barWidth = 8f
    private var barSpacing = 5f
    private val threshold = 0.01f // below this, draw a red dot
    private var paused = false

    fun addAmplitude(amplitude: Float) {

        // The first matching range wins, so 1500 uses the /10000 tier. For example, 1000 gives
        // 0.1, 4000 gives about 0.089, and 10000 gives 0.1. Values below 1 become 0.
        val normalized = when(amplitude) {
            in 1.0 .. 1500.0 -> amplitude / 10000f
            in 1500.0 .. 2999.0 -> amplitude / 20000f
            in 3000.0 .. 5999.0 -> amplitude / 45000f
            in 6000.0 .. 7999.0 -> amplitude / 70000f
            in 8000.0 .. Double.POSITIVE_INFINITY -> amplitude / 100000f
            else -> 0f
        }


        amplitudes.add(normalized)
        invalidate()
    }

    fun clearAmplitudes() {
        amplitudes.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        val midY = height / 2f

        if (amplitudes.isEmpty()) return

        // Each bar takes barWidth plus barSpacing. For example, a width of 260 with 13 per bar
        // gives 20 bars.
        val barCount = (width / (barWidth + barSpacing)).toInt()
        val displayCount = minOf(amplitudes.size, barCount)

        // Remove old amplitudes to keep list length limited
        while (!paused && amplitudes.size > barCount) {
            amplitudes.removeAt(0)
        }

        for (index in 0 until displayCount) {
            val amp = amplitudes[amplitudes.size - displayCount + index]
            // The newest sample, at index displayCount - 1, starts at width - 13 with the default
            // sizes.
            val left = width - (displayCount - index) * (barWidth + barSpacing)
            val right = left + barWidth
            if (right < 0) continue

            // For example, amp 0.1 in a 100px-high view gives a 40px bar.
            val barHeight = if (amp > 0) amp * height * 4 else 1f // scale up for visibility
            val top = midY - barHeight / 2
            val bottom = midY + barHeight / 2

            // Samples below 0.01, including 0, become a 2px-high rounded line at midY.
            if (amp < threshold) {
                // Draw red dot if amplitude below threshold
                canvas.drawRoundRect(left, midY - 1f, right, midY + 1f, 8f, 8f, paint)
            } else {
                canvas.drawRoundRect(left, top, right, bottom, 8f, 8f, paint)
            }
        }
    }

    // === Setters ===
    fun setBarSpacing(value: Float) {
        // A new spacing changes barCount on the next draw, which may trim more samples.
        barSpacing = value
        invalidate()
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
        invalidate()
    }
}
