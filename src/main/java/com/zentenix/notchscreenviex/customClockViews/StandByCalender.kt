/*
 * Stacks a month label, a DayStripView and a weekday label vertically, and builds both labels from
 * LocalDate.now() each time updateLabels runs. Attach, detach and visibility callbacks call
 * resumeUpdates and pauseUpdates, which start or cancel the strip's day check. The strip's
 * DateChangeListener calls updateLabels, so the labels follow the strip when the day changes.
 * Sizes for the labels and the strip come from styled attributes as dimension resource ids, and
 * label strings are resolved through StringResolver.
 */
package com.zentenix.notchscreenviex.customClockViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.notch2.NotchManager
import app.recorder.StringResolver
import app.notch2.FontLoader2
import com.zentenix.notchscreenviex.R
import com.intuit.sdp.R as IR
import java.time.LocalDate

class StandByCalender(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val monthView: TextView
    private val dayView: TextView
    private val calendarView: DayStripView

    private var currentColor: Int = Color.WHITE
    private val monthFormatter = ::monthString
    private val weekdayFormatter = ::weekdayString

    /**
     * Dimension resource ids that styled attributes may replace; they are read only in init.
     */
    private var daySize = IR.dimen._11sdp
    private var monthSize = IR.dimen._11sdp

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        val ta = context.theme.obtainStyledAttributes(
            attrs, R.styleable.StandByCalender, 0, 0
        )
        // These three go straight to the strip as resource ids, not pixel values.
        val dateSize: Int
        val calenderCircleRadius: Int
        val calenderSpacing: Int
        try {
            daySize = ta.getResourceId(R.styleable.StandByCalender_daySize, daySize)
            monthSize = ta.getResourceId(R.styleable.StandByCalender_mothSize, monthSize)
            // When the attributes are absent, the defaults are _12sdp for the date and circle
            // radius and _8sdp for spacing.
            dateSize = ta.getResourceId(R.styleable.StandByCalender_dateSize, IR.dimen._12sdp)
            calenderCircleRadius = ta.getResourceId(R.styleable.StandByCalender_calenderCircleRadius, IR.dimen._12sdp)
            calenderSpacing = ta.getResourceId(R.styleable.StandByCalender_calenderSpacing, IR.dimen._8sdp)
        } finally {
            ta.recycle()
        }

        monthView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(monthSize)).toFloat()
            )
            includeFontPadding = false
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
        }

        calendarView = DayStripView(context)

        dayView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(daySize)).toFloat()
            )
            includeFontPadding = false
            this.typeface = FontLoader2.loadFontResource(context, R.font.ios_reg)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        addView(monthView)
        addView(calendarView)
        addView(dayView)

        // Labels are filled before the listener is registered, so they show today even before the
        // strip reports any change.
        updateLabels()
        calendarView.setDateChangeListener(object : DayStripView.DateChangeListener {
            override fun onDateChanged() {
                updateLabels()
            }
        })

        // The strip receives its sizes only after the listener is in place.
        calendarView.setDimensionResIds(
            dateSize,
            calenderCircleRadius,
            calenderSpacing
        )
    }

    /**
     * Restarts the strip's day check and refreshes the labels to catch a day change that happened
     * while paused.
     */
    fun resumeUpdates() {
        calendarView.scheduleDayCheck()
        updateLabels()
    }

    fun pauseUpdates() {
        calendarView.cancelDayCheck()
    }

    fun updateLabels() {
        val currentDate = LocalDate.now()
        monthView.text =monthFormatter(currentDate.monthValue)
        dayView.text = weekdayFormatter(currentDate.dayOfWeek.value)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attach resumes updates and detach pauses them, so the day check runs only while the view
        // is in a window.
        resumeUpdates()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pauseUpdates()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any state other than VISIBLE, whether INVISIBLE or GONE, pauses the strip's day check.
        when (visibility) {
            VISIBLE -> resumeUpdates()
            else -> pauseUpdates()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            VISIBLE -> resumeUpdates()
            else -> pauseUpdates()
        }
    }

    fun setColor(color: Int) {
        // Returns early for an unchanged colour; otherwise both labels and the strip are
        // recoloured together.
        if (color == currentColor) return
        currentColor = color
        monthView.setTextColor(color)
        dayView.setTextColor(color)
        calendarView.setColor(color)
    }

    private fun monthString(month: Int): String {
        // Takes LocalDate.monthValue (1 to 12); January is handled by the else branch.
        val resId = when (month) {
            2 -> R.string.february
            3 -> R.string.march
            4 -> R.string.april
            5 -> R.string.may
            6 -> R.string.june
            7 -> R.string.july
            8 -> R.string.august
            9 -> R.string.september
            10 -> R.string.october
            11 -> R.string.november
            12 -> R.string.december
            else -> R.string.january
        }
        if (resId == 0) return "January"
        return StringResolver.getString(context, resId)
    }

    private fun weekdayString(day: Int): String {
        // Takes the ISO DayOfWeek value, where 1 is Monday and 7 is Sunday; Monday is handled by
        // the else branch.
        val resId = when (day) {
            2 -> R.string.tuesday
            3 -> R.string.wednesday
            4 -> R.string.thursday
            5 -> R.string.friday
            6 -> R.string.saturday
            7 -> R.string.sunday
            else -> R.string.monday
        }
        if (resId == 0) return "Sunday"
        return StringResolver.getString(context, resId)
    }
}
