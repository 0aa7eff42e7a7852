/*
 * Shows today's month name, a large day-of-month number and the weekday name in a vertical stack
 * of three text views, and refreshes them when the local date rolls over. The visibility callbacks
 * call start2 and stop. start2 posts tickRunnable through the view's handler to fire at the next
 * local midnight, and each tick posts itself again while running is true. showDate fills the
 * labels and, when the shown digit changes, flips the date view in two stages: flipOut turns it
 * edge-on, then applyFlipIn swaps the text and turns it back. pendingDateText carries the new
 * digit between the two stages, so stop can still apply it if the flip is cancelled.
 */
package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import app.notch2.NotchManager
import fonts.FontLoader
import com.zentenix.notchscreenview.R
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime

/**
 * Standby calendar showing the month name, a large day of month that flips when the date changes,
 * and the weekday name.
 */
class StandByAnalogCalender(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    private val monthView: TextView
    private val dateView: TextView
    private val dayView: TextView

    private var color = Color.WHITE

    /**
     * These map java.time ordinals to localized names: month 1-12, and ISO weekday 1 = Monday
     * through 7 = Sunday.
     */
    private val monthFormatter = { month: Int -> monthName(context, month) }
    private val dayFormatter = { day: Int -> weekdayName(context, day) }

    /**
     * These are dimension resource ids, not pixel sizes. init replaces them with attribute values
     * when present and converts them to pixels once, when it creates the text views.
     */
    private var monthSizeId: Int = com.intuit.sdp.R.dimen._19sdp
    private var dateSizeId: Int = com.intuit.sdp.R.dimen._60sdp
    private var daySizeId: Int = com.intuit.sdp.R.dimen._16sdp

    var dateSize: Int
        get() = dateSizeId
        set(value) {
            dateSizeId = value
        }
    var daySize: Int
        get() = daySizeId
        set(value) {
            daySizeId = value
        }
    var monthSize: Int
        get() = monthSizeId
        set(value) {
            monthSizeId = value
        }

    // keep track of current date
    private var currentDate = LocalDate.now()

    /**
     * True between start2 and stop. It keeps start2 from scheduling a second midnight callback and
     * decides whether tickRunnable reschedules itself.
     */
    private var running = false

    // Digit text waiting for the flip to reach 90 degrees; applied directly if the flip is cut short.
    private var pendingDateText: String? = null

    /**
     * Top and bottom padding of the date view: 5% of the date text size in pixels, then scaled, so
     * 120 px gives 6 px before scaling. Property initializers run in declaration order before the
     * init block, so this reads the default dateSizeId.
     */
    private var padding =
        NotchManager.scaleForFold(context.resources.getDimensionPixelSize(dateSizeId) * 0.05f)
            .toInt()

    /**
     * Runs at local midnight. It updates the labels only if the day really changed, then queues
     * itself for the following midnight while still running.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            val now = LocalDate.now()
            if (now != currentDate) {
                currentDate = now
                // showDate is queued as a separate message on the view's thread rather than run
                // inside this callback.
                post {
                    showDate(now)
                }
            }
            if (running)
                scheduleMidnightRefresh()
        }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.START or Gravity.CENTER_VERTICAL

        // Each of the three size resource ids can be overridden by a styled attribute. A missing
        // attribute keeps the current default, and the TypedArray is recycled even if a lookup
        // throws.
        val ta =
            context.theme.obtainStyledAttributes(attrs, R.styleable.StandByAnalogCalender, 0, 0)
        try {
            monthSizeId = ta.getResourceId(
                R.styleable.StandByAnalogCalender_analogCalenderMonth,
                monthSizeId
            )
            dateSizeId =
                ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderDate, dateSizeId)
            daySizeId =
                ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderDay, daySizeId)
        } finally {
            ta.recycle()
        }

        // Text sizes are pixel values passed through NotchManager scaling and set with
        // COMPLEX_UNIT_PX, so they are not density-scaled again.
        monthView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleForFold(context.resources.getDimensionPixelSize(monthSizeId)
                    .toFloat())
            )
            typeface = FontLoader.getFont(context, R.font.ios_semi_bold)
            layoutParams =
                LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            includeFontPadding = false
        }
        dateView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(dateSizeId))
                    .toFloat()
            )
            typeface = FontLoader.getFont(context, R.font.ios_semi_bold)
            layoutParams =
                LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            includeFontPadding = false
            setPadding(paddingLeft, padding, paddingRight, padding)
        }
        dayView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(daySizeId))
                    .toFloat()
            )
            typeface = FontLoader.getFont(context, R.font.ios_medium)
            layoutParams =
                LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            includeFontPadding = false
        }

        addView(monthView)
        addView(dateView)
        addView(dayView)

        // dateView is still empty here, so showDate sets the digit directly without a flip.
        showDate()
    }

    /**
     * Returns early if already running. Otherwise it catches up on a date change missed while
     * stopped and schedules the next midnight tick.
     */
    fun start2() {
        if (running) return
        running = true

        // check date immediately and then reschedule for midnight
        val now = LocalDate.now()
        if (now != currentDate) {
            currentDate = now
            showDate(now)
        }
        scheduleMidnightRefresh()
    }

    /**
     * The animation is cancelled first so a half-finished flip cannot run its end action later.
     * Then the pending digit is written directly and the rotation reset, leaving the view upright
     * on the current date. Removing tickRunnable drops any queued midnight callback.
     */
    fun stop() {
        running = false
        dateView.clearAnimation()
        dateView.animate().cancel()
        pendingDateText?.let { dateView.text = it }
        pendingDateText = null
        dateView.rotationX = 0f
        handler.removeCallbacks(tickRunnable)
    }

    /**
     * The delay is the exact time to the next start of day in the system zone, so DST shifts are
     * included. At 23:59:30 the delay is 30000 ms.
     */
    fun scheduleMidnightRefresh() {
        val now = ZonedDateTime.now()
        val tomorrow = now.toLocalDate().plusDays(1)
            .atStartOfDay(now.zone)
        val delayMs = Duration.between(now, tomorrow).toMillis()

        handler.postDelayed(tickRunnable, delayMs)
    }

    /**
     * Month and weekday labels are always replaced. An empty digit, an unchanged value or a hidden
     * view gets the text set directly. Going from 14 to 15 while visible stores "15" in
     * pendingDateText and starts flipOut.
     */
    fun showDate(calender: LocalDate = LocalDate.now()) {
        monthView.text = monthFormatter(calender.monthValue)
        dayView.text = dayFormatter(calender.dayOfWeek.value)

        val newValue = calender.dayOfMonth.toString()
        if (dateView.text.isNullOrEmpty() || dateView.text == newValue || visibility != VISIBLE) {
            dateView.text = calender.dayOfMonth.toString()
        } else {
            pendingDateText = newValue
            flipOut(dateView, newValue)
        }
    }

    /**
     * Rotates about the top edge to 90 degrees over 400 ms, leaving the text edge-on, then hands
     * off to applyFlipIn. The whole flip takes 600 ms.
     */
    fun flipOut(view: TextView, newText: String) {
        view.pivotX = view.width / 2f
        view.pivotY = 0f

        view.animate()
            .rotationX(90f)
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                applyFlipIn(view, newText)
            }
            .start()
    }

    /**
     * The text changes while the view is edge-on, then it swings from -90 back to 0 over 200 ms.
     * pendingDateText is cleared only for dateView because flipOut is public and may be given
     * another view.
     */
    private fun applyFlipIn(view: TextView, newText: String) {
        view.text = newText
        if (view === dateView) pendingDateText = null
        view.rotationX = -90f

        view.animate()
            .rotationX(0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    /**
     * Attaching only resets to the stopped state. start2 runs later, when a visibility callback
     * reports VISIBLE.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stop()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    /**
     * visibility is that of changedView, which may be this view or an ancestor. Any value other
     * than VISIBLE stops the ticks and the flip.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            start2()
        } else {
            stop()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // start2's running guard keeps this callback and onVisibilityChanged from scheduling the
        // tick twice.
        if (visibility == VISIBLE) {
            start2()
        } else {
            stop()
        }
    }

    fun setColor(color: Int) {
        // Returns early when the color is unchanged. Otherwise the one color goes to all three
        // labels.
        if (this.color == color) return
        this.color = color
        monthView.setTextColor(color)
        dateView.setTextColor(color)
        dayView.setTextColor(color)
    }

    companion object {
        private fun monthName(context: Context, idx: Int): String {
            // idx is a LocalDate.monthValue from 1 to 12. Any other value maps to january.
            val resId = when (idx) {
                1 -> com.zentenix.notchscreenview.R.string.january
                2 -> com.zentenix.notchscreenview.R.string.february
                3 -> com.zentenix.notchscreenview.R.string.march
                4 -> com.zentenix.notchscreenview.R.string.april
                5 -> com.zentenix.notchscreenview.R.string.may
                6 -> com.zentenix.notchscreenview.R.string.june
                7 -> com.zentenix.notchscreenview.R.string.july
                8 -> com.zentenix.notchscreenview.R.string.august
                9 -> com.zentenix.notchscreenview.R.string.september
                10 -> com.zentenix.notchscreenview.R.string.october
                11 -> com.zentenix.notchscreenview.R.string.november
                12 -> com.zentenix.notchscreenview.R.string.december
                else -> com.zentenix.notchscreenview.R.string.january
            }
            // fallback when no string resource id was resolved
            if (resId == 0) return "January"
            return context.getString(resId)
        }

        private fun weekdayName(context: Context, idx: Int): String {
            // idx follows DayOfWeek.value, 1 = Monday through 7 = Sunday. Out-of-range values map
            // to monday.
            val resId = when (idx) {
                1 -> com.zentenix.notchscreenview.R.string.monday
                2 -> com.zentenix.notchscreenview.R.string.tuesday
                3 -> com.zentenix.notchscreenview.R.string.wednesday
                4 -> com.zentenix.notchscreenview.R.string.thursday
                5 -> com.zentenix.notchscreenview.R.string.friday
                6 -> com.zentenix.notchscreenview.R.string.saturday
                7 -> com.zentenix.notchscreenview.R.string.sunday
                else -> com.zentenix.notchscreenview.R.string.monday
            }
            // fallback when no string resource id was resolved
            if (resId == 0) return "Monday"
            return context.getString(resId)
        }
    }
}
