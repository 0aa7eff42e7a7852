/*
 * Draws a family of clock faces as custom views that share one base class. ClockFaceView sets its
 * Calendar to the current time at each onDraw, then hands drawFace, which each subclass
 * implements, the view's centre and a radius of 90% of half the shorter side. The subclasses
 * expose start, halt, setUnitRes and readUnit under their own public names. A once-a-second redraw
 * runs only between start and halt, pauses while the view is detached and resumes on reattach.
 * Sizes come from an optional dimension resource read into unitPx; without one, each face derives
 * its sizes from the radius.
 */
package clock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Base of the stand-by clock faces: keeps the current time, redraws once a second while
 * running, and turns the dimension resource a face is given into pixels.
 */
abstract class ClockFaceView(context: Context) : View(context) {

    /**
     * onDraw sets this to the current time before each drawFace, so the fraction and text helpers
     * all read the same moment.
     */
    protected val calendar: Calendar = Calendar.getInstance()
    protected var fgColor: Int = Color.WHITE
    protected var bgColor: Int = Color.BLACK

    /**
     * onPaintsChanged lets faces that keep colours in their paints, as FlipClockView does, take
     * the new values before the redraw.
     */
    fun setColors(color: Int, background: Int) {
        fgColor = color
        bgColor = background
        onPaintsChanged()
        invalidate()
    }

    /** Pixel size of the face's dimension resource; 0 until one is set. */
    protected var unitPx: Float = 0f
    /**
     * 0 means no dimension resource; readUnit then sets unitPx to 0 and each face falls back to
     * sizes taken from its radius.
     */
    private var unitRes: Int = 0
    /**
     * True between start and halt; detaching leaves it set so onAttachedToWindow can restart the
     * ticking.
     */
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // The delay is measured against uptimeMillis and computed again on every tick: at an
            // uptime of 12,345 ms it is 655 ms, so late ticks do not add up.
            invalidate()
            // Next redraw on the coming full second.
            if (running) postDelayed(this, 1000L - SystemClock.uptimeMillis() % 1000L)
        }
    }

    protected fun setUnitRes(dimenRes: Int) {
        unitRes = dimenRes
        readUnit()
    }

    /** Reads the dimension again (screen size or density may have changed) and redraws. */
    protected fun readUnit() {
        unitPx = if (unitRes != 0) resources.getDimension(unitRes) else 0f
        onPaintsChanged()
        invalidate()
    }

    protected open fun onPaintsChanged() {}

    protected fun start() {
        // The early return keeps a second call from starting a second chain, and removeCallbacks
        // drops any tick still queued, so only one chain of posts exists.
        if (running) return
        running = true
        removeCallbacks(tick)
        post(tick)
    }

    protected fun halt() {
        running = false
        removeCallbacks(tick)
    }

    /**
     * Only the queued tick is dropped and running stays true, so the view does no timed work while
     * detached and reattaching posts again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tick)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) post(tick)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        calendar.timeInMillis = System.currentTimeMillis()
        val cx = width / 2f
        val cy = height / 2f
        // For example, a 200 by 300 view gives a radius of 90; a view not yet laid out has radius
        // 0 and draws nothing.
        val radius = min(width, height) / 2f * 0.9f
        if (radius > 0f) drawFace(canvas, cx, cy, radius)
    }

    protected abstract fun drawFace(canvas: Canvas, cx: Float, cy: Float, radius: Float)

    /** Draws a hand from the centre at [fraction] of a full turn (0 = 12 o'clock). */
    protected fun drawHand(canvas: Canvas, cx: Float, cy: Float, length: Float, fraction: Float, paint: Paint) {
        // Canvas angle 0 points to three o'clock and y grows downward, so subtracting 90 degrees
        // puts fraction 0 at twelve; fraction 0.25 gives 0 degrees and points right.
        val angle = Math.toRadians(fraction * 360.0 - 90.0)
        canvas.drawLine(cx, cy, cx + (cos(angle) * length).toFloat(), cy + (sin(angle) * length).toFloat(), paint)
    }

    /**
     * HOUR runs from 0 to 11, and the minutes move the hand between hours: 3:30 gives (3 + 0.5) /
     * 12, about 0.29.
     */
    protected fun hourFraction(): Float =
        (calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) / 60f) / 12f

    protected fun minuteFraction(): Float =
        (calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60f) / 60f

    /**
     * Only whole seconds count, so second hands and rings step instead of sweeping.
     */
    protected fun secondFraction(): Float = calendar.get(Calendar.SECOND) / 60f

    protected fun strokePaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    protected fun textPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }

    /**
     * In 12-hour mode, HOUR is 0 at noon and midnight and is shown as 12; no AM or PM mark is
     * added, so 1:05 PM reads 01:05.
     */
    protected fun timeText(): String = String.format(
        "%02d:%02d",
        if (android.text.format.DateFormat.is24HourFormat(context)) calendar.get(Calendar.HOUR_OF_DAY)
        else calendar.get(Calendar.HOUR).let { if (it == 0) 12 else it },
        calendar.get(Calendar.MINUTE)
    )

    /**
     * Subclasses reuse this rectangle in drawFace, so drawing allocates no new rectangle each
     * frame.
     */
    protected val arcBounds = RectF()
}

/** A plain analog face: hour marks and hour, minute and second hands. */
class AnalogClockView(context: Context) : ClockFaceView(context) {
    private val markPaint = strokePaint()
    private val handPaint = strokePaint()
    private val secondPaint = strokePaint()
    private val facePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** [dimenRes] sets the length of the hour marks; hand widths follow from it. */
    fun setTheClockSize(dimenRes: Int) = setUnitRes(dimenRes)

    fun startTicking() = start()
    fun stopTicking() = halt()
    fun refreshDimensions() = readUnit()

    override fun drawFace(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        // With a 90 px radius and no dimension, mark is 9 px. That gives stroke widths of 2.25 for
        // the marks, 4.5 for the hour hand, 3 for the minute hand and 1.5 for the second hand.
        val mark = if (unitPx > 0f) unitPx / 2f else radius / 10f
        facePaint.color = bgColor
        canvas.drawCircle(cx, cy, radius, facePaint)
        markPaint.color = fgColor
        markPaint.strokeWidth = mark / 4f
        for (i in 0 until 12) {
            // No quarter-turn offset is used because the twelve marks are evenly spaced; mark 0
            // sits at three o'clock.
            val angle = Math.toRadians(i * 30.0)
            val outer = radius * 0.95f
            val inner = outer - mark
            canvas.drawLine(
                cx + (cos(angle) * inner).toFloat(), cy + (sin(angle) * inner).toFloat(),
                cx + (cos(angle) * outer).toFloat(), cy + (sin(angle) * outer).toFloat(), markPaint
            )
        }
        handPaint.color = fgColor
        handPaint.strokeWidth = mark / 2f
        drawHand(canvas, cx, cy, radius * 0.5f, hourFraction(), handPaint)
        handPaint.strokeWidth = mark / 3f
        drawHand(canvas, cx, cy, radius * 0.75f, minuteFraction(), handPaint)
        // The second hand is red whatever fgColor is.
        secondPaint.color = Color.RED
        secondPaint.strokeWidth = mark / 6f
        drawHand(canvas, cx, cy, radius * 0.85f, secondFraction(), secondPaint)
    }
}

/** Sixty ticks round the edge that light up with the seconds, and the time in the middle. */
class TickRingView(context: Context) : ClockFaceView(context) {
    private val tickPaint = strokePaint()
    private val timePaint = textPaint()

    /** [dimenRes] sets the length of the ticks. */
    fun setTicsSize(dimenRes: Int) = setUnitRes(dimenRes)

    fun setTickColor(color: Int) {
        fgColor = color
        invalidate()
    }

    fun startRedraw() = start()
    fun stopRedraw() = halt()
    fun refreshSizes() = readUnit()

    override fun drawFace(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        val length = if (unitPx > 0f) unitPx else radius / 12f
        tickPaint.strokeWidth = length / 3f
        val seconds = calendar.get(Calendar.SECOND)
        for (i in 0 until 60) {
            // Ticks up to the current second are drawn full, the rest faint.
            tickPaint.color = if (i <= seconds) fgColor else (fgColor and 0x00FFFFFF) or 0x40000000
            // Tick i sits i times 6 degrees clockwise from twelve o'clock, using the same offset
            // as drawHand.
            val angle = Math.toRadians(i * 6.0 - 90.0)
            val outer = radius
            val inner = radius - length
            canvas.drawLine(
                cx + (cos(angle) * inner).toFloat(), cy + (sin(angle) * inner).toFloat(),
                cx + (cos(angle) * outer).toFloat(), cy + (sin(angle) * outer).toFloat(), tickPaint
            )
        }
        timePaint.color = fgColor
        timePaint.textSize = radius / 2.5f
        // Subtracting half of descent plus ascent centres the digits vertically: with ascent −30
        // and descent 8, the baseline lands 11 px below cy.
        canvas.drawText(timeText(), cx, cy - (timePaint.descent() + timePaint.ascent()) / 2f, timePaint)
    }
}

/** The time in digits inside a ring that fills with the seconds. */
class FlipClockView(context: Context) : ClockFaceView(context) {
    private val ringPaint = strokePaint()
    private val trackPaint = strokePaint()
    private val digitPaint = textPaint()

    /** [dimenRes] sets the width of the ring. */
    fun setRingWidth(dimenRes: Int) = setUnitRes(dimenRes)

    fun setDigitColor(color: Int) {
        fgColor = color
        onPaintsChanged()
        invalidate()
    }

    fun startRedraw() = start()
    fun stopRedraw() = halt()
    fun rebuildPaints() = readUnit()

    override fun onPaintsChanged() {
        // With no dimension the ring is 6 px wide; the track uses the same colour at alpha 0x33,
        // about 20%.
        val width = if (unitPx > 0f) unitPx else 6f
        ringPaint.strokeWidth = width
        trackPaint.strokeWidth = width
        ringPaint.color = fgColor
        trackPaint.color = (fgColor and 0x00FFFFFF) or 0x33000000
        digitPaint.color = fgColor
    }

    override fun drawFace(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        // The paints keep stroke width 0 until onPaintsChanged runs, which happens only through
        // setColors, setDigitColor or readUnit. If none of these has run, the first draw sets the
        // paints up here.
        if (ringPaint.strokeWidth == 0f) onPaintsChanged()
        // Insetting by half the stroke keeps the whole ring within radius.
        val r = radius - ringPaint.strokeWidth / 2f
        arcBounds.set(cx - r, cy - r, cx + r, cy + r)
        canvas.drawOval(arcBounds, trackPaint)
        // The arc starts at twelve o'clock; at 15 seconds it sweeps 90 degrees, and at second 0
        // only the track shows.
        canvas.drawArc(arcBounds, -90f, 360f * secondFraction(), false, ringPaint)
        digitPaint.textSize = radius / 2.2f
        canvas.drawText(timeText(), cx, cy - (digitPaint.descent() + digitPaint.ascent()) / 2f, digitPaint)
    }
}

/** An analog face with the day of the month in a window at three o'clock. */
class CalendarClockView(context: Context) : ClockFaceView(context) {
    private val handPaint = strokePaint()
    private val facePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val datePaint = textPaint()
    private val windowPaint = strokePaint()

    /** [dimenRes] is the base size the hands and the date window are measured from. */
    fun setBaseSize(dimenRes: Int) = setUnitRes(dimenRes)

    fun resume() = start()
    fun pause() = halt()
    fun stop() = readUnit()

    override fun drawFace(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        // With a 90 px radius and no dimension, base is 7.5 px: the hour hand is 7.5 px wide, the
        // minute hand 4.5 px, and there is no second hand.
        val base = if (unitPx > 0f) unitPx else radius / 12f
        facePaint.color = bgColor
        canvas.drawCircle(cx, cy, radius, facePaint)
        // Date window.
        datePaint.color = fgColor
        datePaint.textSize = base * 2f
        val dateX = cx + radius * 0.55f
        windowPaint.color = fgColor
        windowPaint.strokeWidth = base / 4f
        // The window is 3.2 base wide and 2.6 base tall, centred 55% of the radius right of the
        // centre, at the three o'clock position.
        arcBounds.set(dateX - base * 1.6f, cy - base * 1.3f, dateX + base * 1.6f, cy + base * 1.3f)
        canvas.drawRoundRect(arcBounds, base / 2f, base / 2f, windowPaint)
        canvas.drawText(
            calendar.get(Calendar.DAY_OF_MONTH).toString(), dateX,
            cy - (datePaint.descent() + datePaint.ascent()) / 2f, datePaint
        )
        handPaint.color = fgColor
        handPaint.strokeWidth = base
        drawHand(canvas, cx, cy, radius * 0.5f, hourFraction(), handPaint)
        handPaint.strokeWidth = base * 0.6f
        drawHand(canvas, cx, cy, radius * 0.8f, minuteFraction(), handPaint)
    }
}
