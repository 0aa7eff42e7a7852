package com.zentenix.notchscreenviex.customClockViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import app.notch2.NotchManager
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * A row with the seven dates of the current week (Monday first); today's date sits in a filled
 * circle. A check posted for just after midnight redraws the row and tells the listener that the
 * date changed.
 */
class DayStripView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface DateChangeListener {
        fun onDateChanged()
    }

    private var listener: DateChangeListener? = null
    private var color: Int = Color.WHITE
    private var dateSizePx = 0f
    private var circleRadiusPx = 0f
    private var spacingPx = 0f
    private var shownDate: LocalDate = LocalDate.now()

    private val handlerMain = Handler(Looper.getMainLooper())
    private val dayCheck = Runnable {
        val today = LocalDate.now()
        if (today != shownDate) {
            shownDate = today
            invalidate()
            listener?.onDateChanged()
        }
        scheduleDayCheck()
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = Color.WHITE
    }
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    fun setDateChangeListener(listener: DateChangeListener?) {
        this.listener = listener
    }

    /** Takes dimension resource ids, scaled for foldables like the labels around the strip. */
    fun setDimensionResIds(dateSizeRes: Int, circleRadiusRes: Int, spacingRes: Int) {
        dateSizePx = NotchManager.scaleIntForFold(resources.getDimensionPixelSize(dateSizeRes)).toFloat()
        circleRadiusPx = NotchManager.scaleIntForFold(resources.getDimensionPixelSize(circleRadiusRes)).toFloat()
        spacingPx = NotchManager.scaleIntForFold(resources.getDimensionPixelSize(spacingRes)).toFloat()
        textPaint.textSize = dateSizePx
        requestLayout()
        invalidate()
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    /** Posts the next check for just after the coming midnight; an earlier pending check is dropped. */
    fun scheduleDayCheck() {
        handlerMain.removeCallbacks(dayCheck)
        val zone = ZoneId.systemDefault()
        val now = LocalDateTime.now()
        val nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay()
        val delay = nextMidnight.atZone(zone).toInstant().toEpochMilli() -
            now.atZone(zone).toInstant().toEpochMilli() + 1000L
        handlerMain.postDelayed(dayCheck, delay.coerceAtLeast(1000L))
    }

    fun cancelDayCheck() {
        handlerMain.removeCallbacks(dayCheck)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val cell = circleRadiusPx * 2
        val width = (cell * 7 + spacingPx * 6 + paddingLeft + paddingRight).toInt()
        val height = (cell + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val today = LocalDate.now()
        if (today != shownDate) {
            shownDate = today
            handlerMain.post { listener?.onDateChanged() }
        }
        val monday = today.with(DayOfWeek.MONDAY)
        val cell = circleRadiusPx * 2
        val centerY = paddingTop + circleRadiusPx
        val textOffset = (textPaint.descent() + textPaint.ascent()) / 2
        for (i in 0 until 7) {
            val date = monday.plusDays(i.toLong())
            val centerX = paddingLeft + i * (cell + spacingPx) + circleRadiusPx
            if (date == today) {
                circlePaint.color = color
                canvas.drawCircle(centerX, centerY, circleRadiusPx, circlePaint)
                // Today's number is cut out in a contrasting colour on the filled circle.
                textPaint.color = if (color == Color.BLACK) Color.WHITE else Color.BLACK
            } else {
                textPaint.color = color
            }
            canvas.drawText(date.dayOfMonth.toString(), centerX, centerY - textOffset, textPaint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelDayCheck()
    }
}
