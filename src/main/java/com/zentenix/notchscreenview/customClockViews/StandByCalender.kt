/*
 * Shows the current month name above a DateCalendarView and the weekday name below it, stacked and
 * centered. Sizes come from styled attributes: two label sizes are applied here, and three more
 * resource ids go to the calendar view through setSizes. The attach, detach and visibility
 * callbacks call resume and pause, which forward to the calendar view. refreshLabels runs from
 * resume and from the calendar's date-change listener, and it reads today's date from the system
 * clock.
 */
package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.notch2.NotchManager
import app.recorder.StringResolver
import fonts.FontLoader
import com.zentenix.notchscreenview.R
import java.time.LocalDate

/**
 * Standby calendar showing the month name above a date calendar view and the weekday name below it.
 */
class StandByCalender(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Dimension resource ids for the weekday and month labels. The daySize and mothSize attributes
     * replace them when set.
     */
    private var daySizeId = com.intuit.sdp.R.dimen._11sdp
    private var monthSizeId = com.intuit.sdp.R.dimen._11sdp

    private val monthView: TextView
    private val calendarView: DateCalendarView
    private val dayView: TextView

    private var color = Color.WHITE

    /**
     * Maps ISO weekday 1 = Monday through 7 = Sunday to a label. The month formatter below maps 1
     * through 12.
     */
    private val weekdayFormatter: (Int) -> String = { day -> weekdayLabel(context, day) }

    private val monthFormatter: (Int) -> String = { month -> monthLabel(context, month) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        // These are resource ids, not pixel sizes. They serve as fallbacks for the calendar's
        // attributes and are passed to setSizes unconverted.
        val defaultCircleRadius = com.intuit.sdp.R.dimen._12sdp
        val defaultCircleSpacing = com.intuit.sdp.R.dimen._8sdp
        val defaultDateSize = com.intuit.sdp.R.dimen._12sdp

        var circleRadius = defaultCircleRadius
        var circleSpacing = defaultCircleSpacing
        var dateSize = defaultDateSize

        // load custom attributes
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.StandByCalender, 0, 0)
        try {
            daySizeId = ta.getResourceId(R.styleable.StandByCalender_daySize, daySizeId)
            monthSizeId = ta.getResourceId(R.styleable.StandByCalender_mothSize, monthSizeId)

            dateSize = ta.getResourceId(R.styleable.StandByCalender_dateSize, defaultDateSize)
            circleRadius = ta.getResourceId(R.styleable.StandByCalender_calenderCircleRadius, circleRadius)
            circleSpacing = ta.getResourceId(R.styleable.StandByCalender_calenderSpacing, circleSpacing)
        } finally {
            ta.recycle()
        }

        // setup views
        monthView = TextView(context).apply {
            setTextColor(Color.WHITE)
            // Pixel size from the dimension resource, scaled by NotchManager and set in PX so it
            // is not density-scaled again.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(monthSizeId))
                    .toFloat()
            )
            includeFontPadding = false
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            typeface = FontLoader.getFont(context, R.font.ios_semi_bold)
        }
        calendarView = DateCalendarView(context)
        dayView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(daySizeId))
                    .toFloat()
            )
            includeFontPadding = false
            typeface = FontLoader.getFont(context, R.font.ios_reg)
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }

        // add views
        addView(monthView)
        addView(calendarView)
        addView(dayView)

        // Labels are filled before the listener is registered, so they show today's names from
        // construction on.
        refreshLabels() // init labels
        // Keeps the labels in step whenever the calendar reports a new date. The labels read
        // LocalDate.now() rather than a date taken from the calendar.
        calendarView.setDateChangeListener(object : DateCalendarView.DateChangeListener {
            override fun onDateChanged() {
                refreshLabels()
            }
        })

        // Passes the three resource ids read above, in the order date size, circle radius, circle
        // spacing.
        calendarView.setSizes(dateSize, circleRadius, circleSpacing)
    }

    /**
     * Resumes the calendar and then refreshes the labels, so a date change while paused shows up
     * at once.
     */
    fun resume() {
        calendarView.resume()
        refreshLabels()
    }

    /**
     * Only the calendar is paused. The labels stay as they are until the next resume or
     * date-change callback.
     */
    fun pause() {
        calendarView.pause()
    }

    /**
     * Both labels come from the same LocalDate, so month and weekday agree. On a Sunday in March,
     * dayOfWeek.value is 7 and monthValue is 3.
     */
    fun refreshLabels() {
        val dt = LocalDate.now()
        monthView.text = monthFormatter(dt.monthValue)
        dayView.text = weekdayFormatter(dt.dayOfWeek.value)
    }

    /**
     * The visibility callbacks can also reach resume, so it may run several times in a row.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pause()
    }

    /**
     * visibility belongs to changedView, which is this view or an ancestor. Any value other than
     * VISIBLE pauses.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            resume()
        } else {
            pause()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            resume()
        } else {
            pause()
        }
    }

    /**
     * Returns early on an unchanged color. Otherwise it recolors both labels and forwards the
     * color to the calendar view.
     */
    fun setColor(color: Int) {
        if (color == this.color) return
        this.color = color
        monthView.setTextColor(color)
        dayView.setTextColor(color)
        calendarView.setColor(color)
    }

    companion object {
        /**
         * Thin wrappers that serve as the formatter targets, adding no logic of their own.
         */
        private fun weekdayLabel(context: Context, day: Int) =
            weekdayName(context, day)

        // For month: 1 -> Jan, 2 -> Feb, ...
        private fun monthLabel(context: Context, month: Int) =
            monthName(context, month)

        // For day: 1 -> Mon, ..., 7 -> Sun
        private fun weekdayName(context: Context, day: Int): String {
            // Any day outside 1 to 7 maps to monday.
            val resId = when (day) {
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
            if (resId == 0) return "Sunday"
            return StringResolver.getString(context, resId)
        }

        private fun monthName(context: Context, month: Int): String {
            // Any month outside 1 to 12 maps to january.
            val resId = when (month) {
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
            return StringResolver.getString(context, resId)
        }
    }
}
