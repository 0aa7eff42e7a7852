/*
 * Shows a vertical stack of month name, day-of-month number and weekday name, and keeps it on the
 * current date while the view is shown. Visibility callbacks call startUpdates and stopUpdates:
 * startUpdates redraws if the day has changed and posts a runnable for the next local midnight,
 * and tick reposts itself for as long as the running flag stays set. When a visible view's day
 * number changes, showDate flips the number out, swaps the text, then flips it back in.
 * pendingDateText holds the incoming number so that stopUpdates can set it if the flip is
 * cancelled partway.
 */
package com.zentenix.notchscreenviex.customClockViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import app.notch2.NotchManager
import app.notch2.FontLoader2
import com.zentenix.notchscreenviex.R
import com.intuit.sdp.R as IR
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime

class StandByAnalogCalender(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val monthView: TextView
    private val dateView: TextView
    private val dayView: TextView

    /**
     * Last date drawn by startUpdates or tick; comparing it with LocalDate.now() decides whether a
     * redraw is due.
     */
    private var currentDate: LocalDate = LocalDate.now()

    // Digit text that a running flip has yet to show
    private var pendingDateText: String? = null
    /**
     * Set by startUpdates and cleared by stopUpdates; it makes a second startUpdates a no-op and
     * decides whether tick schedules the following midnight.
     */
    private var running = false
    private var currentColor: Int = Color.WHITE
    /**
     * Top and bottom padding of the number: 5% of the _60sdp pixel size, scaled for fold and
     * truncated, so a 180 px dimension gives 9 px before scaling.
     */
    private val padding: Int = NotchManager.scaleForFold(context.resources.getDimensionPixelSize(IR.dimen._60sdp)
        * 0.05f).toInt()
    private val monthFormatter = ::monthString
    private val weekdayFormatter = ::weekdayString

    /**
     * These are dimension resource ids, not pixel sizes; styled attributes may replace them, and
     * they are read only in init, so changing them later does not resize the text.
     */
    var monthSize = IR.dimen._19sdp
    var dateSize = IR.dimen._60sdp
    var daySize = IR.dimen._16sdp

    init {
        orientation = VERTICAL
        gravity = Gravity.START or Gravity.CENTER_VERTICAL

        // getResourceId returns the default passed in when an attribute is absent; recycle sits in
        // finally so the array is released even if a lookup throws.
        val ta = context.theme.obtainStyledAttributes(
            attrs, R.styleable.StandByAnalogCalender, 0, 0
        )
        try {
            monthSize = ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderMonth, monthSize)
            dateSize = ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderDate, dateSize)
            daySize = ta.getResourceId(R.styleable.StandByAnalogCalender_analogCalenderDay, daySize)
        } finally {
            ta.recycle()
        }

        monthView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleForFold(context.resources.getDimensionPixelSize(monthSize).toFloat())
            )
            this.typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            includeFontPadding = false
        }

        dateView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(dateSize)).toFloat()
            )
            this.typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            includeFontPadding = false
            // Keeps the view's own left and right padding and changes only the vertical padding.
            setPadding(paddingLeft, padding, paddingRight, padding)
        }

        dayView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(daySize)).toFloat()
            )
            this.typeface = FontLoader2.loadFontResource(context, R.font.ios_medium)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            includeFontPadding = false
        }

        addView(monthView)
        addView(dateView)
        addView(dayView)

        // dateView is still empty here, so showDate sets the number directly instead of flipping.
        showDate()
    }

    // Flips the view away, then swaps the text in when the flip ends
    private fun flipText(view: TextView, newText: String) {
        pendingDateText = newText

        // Pivot at the top centre, so rotating around X tips the number back from its top edge.
        view.pivotX = view.width / 2f
        view.pivotY = 0f
        // The end action runs only if this animation finishes; cancelling it skips the text swap,
        // which is why pendingDateText is kept.
        view.animate().rotationX(90f).setDuration(400).setInterpolator(DecelerateInterpolator())
            .withEndAction {
                showTextAfterFlip(view, newText)
            }.start()
    }

    private fun showTextAfterFlip(view: TextView, newText: String) {
        view.text = newText
        pendingDateText = null
        // Starting at -90 makes the new text swing in from the opposite side and settle at 0.
        view.rotationX = -90f
        view.animate().rotationX(0f).setDuration(200).setInterpolator(AccelerateInterpolator()).start()
    }

    private val tickRunnable: Runnable = Runnable { tick() }

    // Runs the tick at the next local midnight
    private fun scheduleTick() {
        val now = ZonedDateTime.now()
        // Milliseconds from now until the start of tomorrow in the current zone; at 23:59:30 this
        // gives 30000.
        val delay = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(now.zone)).toMillis()
        handler.postDelayed(tickRunnable, delay)
    }

    fun startUpdates() {
        if (running) return
        running = true
        val today = LocalDate.now()
        // Picks up a day change that happened while updates were stopped, before scheduling the
        // next midnight.
        if (today != currentDate) {
            currentDate = today
            showDate(currentDate)
        }
        scheduleTick()
    }

    fun stopUpdates() {
        running = false
        dateView.clearAnimation()
        // The flip is a property animation, which clearAnimation leaves running; cancelling it
        // drops its end action, so the digit it was bringing in is set here.
        dateView.animate().cancel()
        pendingDateText?.let { dateView.text = it }
        pendingDateText = null
        // Resets the tilt so a flip stopped partway does not leave the number half-rotated.
        dateView.rotationX = 0f
        // Drops any pending midnight tick so that nothing fires after stopping.
        handler.removeCallbacks(tickRunnable)
    }

    private fun tick() {
        val today = LocalDate.now()
        if (today != currentDate) {
            currentDate = today
            // Queues the redraw on the view's message queue instead of drawing inside the tick
            // itself.
            post {
                showDate(today)
            }
        }
        // The tick reschedules only while running, so stopUpdates ends the chain.
        if (running) {
            scheduleTick()
        }
    }

    fun showDate(calender: LocalDate = LocalDate.now()) {
        monthView.text = monthFormatter(calender.monthValue)
        dayView.text = weekdayFormatter(calender.dayOfWeek.value)
        val newDateText = calender.dayOfMonth.toString()
        val oldDateText = dateView.text
        // Flips only when an old number exists, differs from the new one and the view is visible;
        // for example, 31 to 1 flips, while the first fill, an unchanged number or a hidden view
        // sets the text directly.
        if (!oldDateText.isNullOrEmpty() && oldDateText != newDateText && visibility == VISIBLE) {
            flipText(dateView, newDateText)
        } else {
            dateView.text = calender.dayOfMonth.toString()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching clears any flip and any pending tick; updates begin when a visibility callback
        // reports VISIBLE.
        stopUpdates()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopUpdates()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Both INVISIBLE and GONE fall to else and stop updates.
        when (visibility) {
            VISIBLE -> startUpdates()
            else -> stopUpdates()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            VISIBLE -> startUpdates()
            else -> stopUpdates()
        }
    }

    fun setColor(color: Int) {
        // currentColor starts as white to match the initial text colour, so setting white first
        // changes nothing.
        if (currentColor == color) return
        currentColor = color
        monthView.setTextColor(color)
        dateView.setTextColor(color)
        dayView.setTextColor(color)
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
        return context.getString(resId)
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
        if (resId == 0) return "Monday"
        return context.getString(resId)
    }
}
