/*
 * Shows four clock faces on a vertical ViewPager2, one per page: position 0 is an AnalogClockView,
 * 1 a TickRingView, 2 a FlipClockView and 3 a CalendarClockView, each wrapped in a holder that
 * implements ClockHolder. A page-change callback drives a single isDragging flag. When a drag
 * begins, every attached page is resumed and the scroll listener gets (true, -1). When a page is
 * selected or the pager settles, only the current page keeps running, the others are paused, and
 * the listener gets (false, page). Styled attributes can replace the four size resource ids, and
 * setColors rebinds every page with the new colors.
 */
package com.zentenix.notchscreenviex.customClockViews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.notch2.StandByClockController
import clock.AnalogClockView
import clock.CalendarClockView
import clock.FlipClockView
import clock.TickRingView
import com.zentenix.notchscreenviex.R
import com.intuit.sdp.R.dimen

class AnalogClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are dimension resource ids, not pixel values. The init block may replace them from XML
     * attributes, and each one is handed to its clock view when that holder is created.
     */
    private var simpleClockSize: Int = dimen._14sdp
    private var ringTicSize: Int = dimen._5sdp
    private var digitalRingWidth: Int = dimen._6sdp
    private var calendarBase: Int = dimen._6sdp

    /**
     * This must be declared above viewPager, because viewPager's initializer assigns it as the
     * adapter; declared later, it would still be null at that point.
     */
    private val clockAdapter = ClockAdapter()
    /**
     * ViewPager2's internal RecyclerView is child 0. Deferring the lookup ensures viewPager exists
     * before it is read.
     */
    private val recyclerLazy by lazy { findRecyclerView() }

    private var pagerListener: StandByClockController.ResultCallback? = null
    private var pageListener: AnalogPageListener? = null

    /**
     * It starts true so that the first page selection runs the activation branch in
     * onPageSelected. scrollPager and setCurrentPage also raise it before a programmatic page
     * change.
     */
    private var isDragging: Boolean = true
    private var color: Int = Color.WHITE
    private var bgColor: Int = Color.BLACK

    private val pageLoaded: Array<Boolean> = arrayOf(true, true, true, true)

    val viewPager = ViewPager2(context).apply {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        orientation = ViewPager2.ORIENTATION_VERTICAL
        // This keeps the pages next to the current one attached, which is why updateActive and
        // resumeAll pause or resume more than one child.
        offscreenPageLimit = 1

        (getChildAt(0) as? RecyclerView)?.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(3)
            overScrollMode = View.OVER_SCROLL_NEVER
            isNestedScrollingEnabled = true
        }

        adapter = clockAdapter

        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Example: in a swipe from page 0 to 1, the drag starts with isDragging false, so all
            // attached pages resume and the listener gets (true, -1). onPageSelected(1) then
            // activates page 1 and clears the flag, so the later idle state does nothing. If the
            // swipe snaps back, no page is selected, and the idle branch reactivates the current
            // page instead.
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when {
                    !isDragging && state == ViewPager2.SCROLL_STATE_DRAGGING -> {
                        clockAdapter.resumeAll()
                        pagerListener?.onResult(true, -1)
                        isDragging = true
                    }
                    isDragging && state == ViewPager2.SCROLL_STATE_IDLE -> {
                        clockAdapter.updateActive(this@apply.currentItem)
                        pagerListener?.onResult(false, this@apply.currentItem)
                        isDragging = false
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (!pageLoaded[position]) {
                    pageLoaded[position] = true
                    val candidate = recyclerLazy.findViewHolderForAdapterPosition(position)
                    if (candidate is ClockHolder) candidate.stopClock()
                }
                // The flag makes the pause/resume pass and the (false, position) report happen
                // once per gesture or programmatic jump.
                if (isDragging) {
                    clockAdapter.updateActive(position)
                    pagerListener?.onResult(false, position)
                    isDragging = false
                }
                pageListener?.onPageChanged(position)
            }
        })
    }

    /**
     * The attributes are read before any holder exists, so onCreateViewHolder passes the
     * overridden ids. The array is recycled even if a lookup throws.
     */
    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.AnalogClock, 0, 0).apply {
            try {
                simpleClockSize = getResourceId(R.styleable.AnalogClock_simpleClockSize, simpleClockSize)
                ringTicSize = getResourceId(R.styleable.AnalogClock_ringClockTics, ringTicSize)
                digitalRingWidth = getResourceId(R.styleable.AnalogClock_digitalClockRingWidth, digitalRingWidth)
                calendarBase = getResourceId(R.styleable.AnalogClock_calenderClockBase, calendarBase)
            } finally {
                recycle()
            }
        }
        addView(viewPager)
    }

    private fun findRecyclerView(): RecyclerView = viewPager.getChildAt(0) as RecyclerView

    /**
     * The page jumps without animation. isDragging is raised only when the page actually changes,
     * because only then does onPageSelected fire to reactivate the pages.
     */
    private fun scrollPager(position: Int) {
        if (position != viewPager.currentItem) isDragging = true
        viewPager.setCurrentItem(position, false)
    }

    fun setPageChangeListener(listener: AnalogPageListener) {
        pageListener = listener
    }

    /**
     * Positions of 4 or more are ignored. Once the pager is laid out it scrolls smoothly; before
     * layout the change is posted and applied later through scrollPager. Example:
     * setCurrentPage(2) from page 0 sets isDragging, and onPageSelected(2) then resumes page 2 and
     * pauses the rest.
     */
    fun setCurrentPage(position: Int) {
        if (viewPager.adapter != null && position < 4) {
            if (viewPager.isLaidOut) {
                if (position != viewPager.currentItem) isDragging = true
                viewPager.setCurrentItem(position, true)
            } else {
                viewPager.post { scrollPager(position) }
            }
        }
    }

    fun setScrollStateListener(listener: StandByClockController.ResultCallback) {
        pagerListener = listener
    }

    /**
     * Unchanged colors return early. Otherwise all four items are marked changed, so each bound
     * page is rebound and bindClock reapplies the stored colors.
     */
    fun setColors(newColor: Int, newBgColor: Int) {
        if (color == newColor && bgColor == newBgColor) return
        color = newColor
        bgColor = newBgColor
        clockAdapter.notifyItemRangeChanged(0, clockAdapter.itemCount)
    }

    /**
     * This is a common surface over four unrelated clock views, so the adapter can resume, pause
     * and rebind pages without knowing their types.
     */
    interface ClockHolder {
        fun bindClock()
        fun resumeClock()
        fun pauseClock()
        fun stopClock()
    }

    interface AnalogPageListener {
        fun onPageChanged(page: Int)
    }

    inner class ClockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val PAGE_COUNT = 4

        override fun getItemCount(): Int = PAGE_COUNT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = this@AnalogClock.context

            return when (viewType) {
                1 -> {
                    TicHolder(TickRingView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        setTicsSize(ringTicSize)
                    })
                }
                2 -> {
                    RingHolder(FlipClockView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        setRingWidth(digitalRingWidth)
                    })
                }
                3 -> {
                    CalendarHolder(CalendarClockView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        setBaseSize(calendarBase)
                    })
                }
                else -> {
                    SimpleHolder(AnalogClockView(context).apply {
                        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        setTheClockSize(simpleClockSize)
                    })
                }
            }
        }

        /**
         * Each position is its own view type, so onCreateViewHolder picks the clock face from the
         * type alone, and a holder is never rebound to another position's face.
         */
        override fun getItemViewType(position: Int): Int = position

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ClockHolder).bindClock()
        }

        inner class CalendarHolder(private val calendarClock: CalendarClockView) :
            RecyclerView.ViewHolder(calendarClock), ClockHolder {
            override fun bindClock() {
                calendarClock.setColors(color, bgColor)
            }

            override fun resumeClock() {
                calendarClock.resume()
            }

            override fun pauseClock() {
                calendarClock.pause()
            }

            override fun stopClock() {
                calendarClock.stop()
            }
        }

        inner class SimpleHolder(private val simpleClock: AnalogClockView) :
            RecyclerView.ViewHolder(simpleClock), ClockHolder {
            override fun bindClock() {
                simpleClock.setColors(color, bgColor)
            }

            override fun resumeClock() {
                simpleClock.startTicking()
            }

            override fun pauseClock() {
                simpleClock.stopTicking()
            }

            override fun stopClock() {
                simpleClock.refreshDimensions()
            }
        }

        inner class RingHolder(private val ringClock: FlipClockView) :
            RecyclerView.ViewHolder(ringClock), ClockHolder {
            /**
             * Only the foreground color is applied here; bgColor is not passed to this view.
             */
            override fun bindClock() {
                ringClock.setDigitColor(color)
            }

            override fun resumeClock() {
                ringClock.startRedraw()
            }

            override fun pauseClock() {
                ringClock.stopRedraw()
            }

            override fun stopClock() {
                ringClock.rebuildPaints()
            }
        }

        inner class TicHolder(private val ticClock: TickRingView) :
            RecyclerView.ViewHolder(ticClock), ClockHolder {
            override fun bindClock() {
                ticClock.setTickColor(color)
            }

            override fun resumeClock() {
                ticClock.startRedraw()
            }

            override fun pauseClock() {
                ticClock.stopRedraw()
            }

            override fun stopClock() {
                ticClock.refreshSizes()
            }
        }

        /**
         * Only the RecyclerView's attached children are visited, so cached detached holders keep
         * their state. Example: on page 1 with pages 0 to 2 attached, updateActive(1) resumes 1
         * and pauses 0 and 2.
         */
        fun updateActive(position: Int) {
            val childCount = recyclerLazy.childCount
            for (i in 0 until childCount) {
                val child = recyclerLazy.getChildAt(i)
                val childPos = recyclerLazy.getChildAdapterPosition(child)
                val holder = recyclerLazy.findViewHolderForAdapterPosition(childPos)
                if (holder is ClockHolder) {
                    if (childPos == position) holder.resumeClock() else holder.pauseClock()
                }
            }
        }

        /**
         * Every attached page is resumed so that neighbouring pages animate while they slide into
         * view during a drag.
         */
        fun resumeAll() {
            val childCount = recyclerLazy.childCount
            for (i in 0 until childCount) {
                val child = recyclerLazy.getChildAt(i)
                val childPos = recyclerLazy.getChildAdapterPosition(child)
                val holder = recyclerLazy.findViewHolderForAdapterPosition(childPos)
                if (holder is ClockHolder) {
                    holder.resumeClock()
                }
            }
        }
    }
}
