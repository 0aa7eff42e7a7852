/*
 * Shows four clock faces in a vertical ViewPager2, one face per page, and keeps only the chosen
 * page's clock running. Styled attributes supply dimension resource ids that go to each face when
 * its view is created. The current colors are stored in fields and applied whenever a page is
 * bound. A page-change callback toggles `syncing`: a drag starts every attached clock and reports
 * (true, -1), and the next selection or idle state runs highlightPage on one page and reports
 * (false, page). Every holder implements ClockPage, so the adapter drives all four faces through
 * bind, start, stop and refresh.
 */
package com.zentenix.notchscreenview.customClockViews

import app.notch2.StandByClockController
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import clock.AnalogClockView
import clock.CalendarClockView
import clock.FlipClockView
import clock.TickRingView
import com.zentenix.notchscreenview.R
import com.intuit.sdp.R as SdpR

class AnalogClock(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    interface AnalogPageListener {
        fun onPageChanged(page: Int)
    }

    /**
     * Resolved on first read, which happens inside pager callbacks after `viewPager` has been
     * assigned in init; reading it earlier would touch an unassigned `viewPager`.
     */
    private val recyclerViewLazy = lazy { findRecyclerView() }
    private val recyclerViewOf
        get() = recyclerViewLazy.value
    private var pageListener: AnalogPageListener? = null
    private var pageChangeListener: StandByClockController.ResultCallback? = null
    /**
     * Starts true, so the first selection highlights and reports a page and then clears the flag.
     */
    private var syncing = true
    /**
     * These four hold dimension resource ids, not pixel sizes; init may replace them from
     * attributes, and onCreateViewHolder passes them to the face setters.
     */
    private var simpleClockSize = SdpR.dimen._14sdp
    private var ringClockTics = SdpR.dimen._5sdp
    private var digitalClockRingWidth = SdpR.dimen._6sdp
    private var calenderClockBase = SdpR.dimen._6sdp
    private var clockColor = Color.WHITE // fallback
    private var clockBgColor = Color.BLACK // fallback
    val viewPager: ViewPager2
    /**
     * One flag per position, set on that position's first selection and never cleared, so
     * refresh() runs at most once per position for the life of this view.
     */
    private val boundPages = Array(MAX_PAGE_COUNT) { false }
    private val clockAdapter = ClockAdapter()

    init {
        // getResourceId keeps the current default when an attribute is absent; recycle runs in
        // finally even if a lookup throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.AnalogClock, 0, 0)
            .apply {
                try {
                    simpleClockSize = getResourceId(
                        R.styleable.AnalogClock_simpleClockSize,
                        simpleClockSize
                    )
                    ringClockTics =
                        getResourceId(R.styleable.AnalogClock_ringClockTics, ringClockTics)
                    digitalClockRingWidth = getResourceId(
                        R.styleable.AnalogClock_digitalClockRingWidth,
                        digitalClockRingWidth
                    )
                    calenderClockBase = getResourceId(
                        R.styleable.AnalogClock_calenderClockBase,
                        calenderClockBase
                    )
                } finally {
                    recycle()
                }
            }
        viewPager = ViewPager2(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            orientation = ViewPager2.ORIENTATION_VERTICAL
            // Keeps one neighbour on each side attached, so startAllClocks and highlightPage also
            // reach the adjacent pages.
            offscreenPageLimit = PAGER_OFFSCREEN_LIMIT
            (getChildAt(0) as? RecyclerView)?.apply {
                setHasFixedSize(true)
                setItemViewCacheSize(PAGER_ITEM_CACHE)
                overScrollMode = OVER_SCROLL_NEVER
                isNestedScrollingEnabled = true
            }
            adapter = clockAdapter

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Example: the pager rests on page 1 with syncing false, and the user drags.
                    // Every attached clock starts, the listener gets (true, -1) and syncing
                    // becomes true. The next selection or idle state clears it again.
                    if (!syncing && state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        clockAdapter.startAllClocks()
                        pageChangeListener?.onResult(true, -1)
                        syncing = true
                    } else if (syncing && state == ViewPager2.SCROLL_STATE_IDLE) {
                        clockAdapter.highlightPage(currentItem)
                        pageChangeListener?.onResult(false, currentItem)
                        syncing = false
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Refresh a page once when it is selected and not yet marked as bound
                    if (!boundPages[position]) {
                        boundPages[position] = true
                        (recyclerViewOf.findViewHolderForAdapterPosition(position) as? ClockPage)?.refresh()
                    }
                    // Because the flag is cleared here, the IDLE that follows the selection skips
                    // its branch, so the page is reported only once.
                    if (syncing) {
                        clockAdapter.highlightPage(position)
                        pageChangeListener?.onResult(false, position)
                        syncing = false
                    }
                    // Called on every selection, whether or not syncing is set.
                    pageListener?.onPageChanged(position)
                }
            })
        }
        addView(viewPager)
    }

    fun setCurrentPage(page: Int) {
        // Pages at or above MAX_PAGE_COUNT are ignored. Before the first layout, the jump is
        // posted and made without animation.
        viewPager.adapter?.let { _ ->
            if (page < MAX_PAGE_COUNT) {
                if (viewPager.isLaidOut) {
                    viewPager.setCurrentItem(page, true)
                } else {
                    viewPager.post {
                        scrollPageAfterLayout(page)
                    }
                }
            }
        }
    }

    fun setPageListener(listener: AnalogPageListener) {
        pageListener = listener
    }

    fun setPageChangeListener(listener: StandByClockController.ResultCallback) {
        pageChangeListener = listener
    }

    /**
     * Stores the clock colors and rebinds the pages when they change.
     */
    fun setClockColors(fgColor: Int, bgColor: Int) {
        // Rebinding only on a real change avoids redundant binds. Each bind() reads clockColor and
        // clockBgColor, so the fields must be set before notifying.
        if (clockColor != fgColor || clockBgColor != bgColor) {
            clockColor = fgColor
            clockBgColor = bgColor
            // Rebind the pages so they pick up the new colors
            clockAdapter.notifyItemRangeChanged(0, clockAdapter.itemCount)
        }
    }
    private fun findRecyclerView(): RecyclerView {
        return findPagerRecyclerView()
    }

    private fun findPagerRecyclerView(): RecyclerView {
        // Hard cast of the pager's first child; it throws if that child is not a RecyclerView.
        return viewPager.getChildAt(0) as RecyclerView
    }

    private fun setCurrentPageInstant(page: Int) {
        viewPager.setCurrentItem(page, false)
    }

    private fun scrollPageAfterLayout(page: Int) {
        setCurrentPageInstant(page)
    }

    inner class ClockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * A fixed four pages, which matches MAX_PAGE_COUNT.
         */
        override fun getItemCount(): Int = MAX_PAGE_COUNT

        /** Each page has its own view type. */
        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // The view type equals the position: 1 is the tick ring, 2 the flip clock, 3 the
            // calendar, and 0 falls through to the analog face.
            when (viewType) {
                1 -> {
                    return TicsClockViewHolder(
                        TickRingView(context).apply {
                            layoutParams = LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT
                            )
                            setTicsSize(ringClockTics)
                        }
                    )
                }

                2 -> {
                    return RingClockViewHolder(
                        FlipClockView(context).apply {
                            layoutParams = LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT
                            )
                            setRingWidth(digitalClockRingWidth)
                        }
                    )
                }

                3 -> {
                    return BaseClockViewHolder(
                        CalendarClockView(context).apply {
                            layoutParams = LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT
                            )
                            setBaseSize(calenderClockBase)
                        }
                    )
                }

                else -> {
                    return SimpleClockViewHolder(
                        AnalogClockView(context).apply {
                            layoutParams = LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT
                            )
                            setTheClockSize(simpleClockSize)
                        }
                    )
                }
            }
        }

        /**
         * The cast holds because every holder built above implements ClockPage. Binding only
         * applies colors; it does not start the clock.
         */
        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            (holder as ClockPage).bind()
        }

        /** Starts every clock page currently attached to the pager. */
        fun startAllClocks() {
            // Walks only the attached children (the current page and its offscreen neighbours),
            // not holders sitting in the cache.
            for (i in 0 until recyclerViewOf.childCount) {
                val child = recyclerViewOf.getChildAt(i)
                val pos = recyclerViewOf.getChildAdapterPosition(child)
                (recyclerViewOf.findViewHolderForAdapterPosition(pos) as? ClockPage)?.start()
            }
        }

        /** Start this page's clock, stop the others. */
        fun highlightPage(page: Int) {
            // Example: the current page is 2 and children sit at positions 1, 2 and 3. The page 2
            // clock starts, and the clocks at 1 and 3 stop.
            for (i in 0 until recyclerViewOf.childCount) {
                val child = recyclerViewOf.getChildAt(i)
                val pos = recyclerViewOf.getChildAdapterPosition(child)
                val vh = recyclerViewOf.findViewHolderForAdapterPosition(pos) as? ClockPage
                if (vh != null) {
                    if (pos == page) vh.start() else vh.stop()
                }
            }
        }

        inner class SimpleClockViewHolder(val clockView: AnalogClockView) :
            RecyclerView.ViewHolder(clockView),
            ClockPage {
            override fun bind() = clockView.setColors(clockColor, clockBgColor)

            override fun stop() = clockView.stopTicking()

            override fun start() = clockView.startTicking()
            override fun refresh() = clockView.refreshDimensions()
        }

        /**
         * The flip and tick faces take only the foreground color; clockBgColor is not passed to
         * them.
         */
        inner class RingClockViewHolder(val clockView: FlipClockView) :
            RecyclerView.ViewHolder(clockView),
            ClockPage {
            override fun bind() = clockView.setDigitColor(clockColor)

            override fun stop() = clockView.stopRedraw()

            override fun start() = clockView.startRedraw()
            override fun refresh() = clockView.rebuildPaints()
        }

        inner class TicsClockViewHolder(val clockView: TickRingView) :
            RecyclerView.ViewHolder(clockView),
            ClockPage {
            override fun bind() = clockView.setTickColor(clockColor)

            override fun stop() = clockView.stopRedraw()

            override fun start() = clockView.startRedraw()
            override fun refresh() = clockView.refreshSizes()
        }

        inner class BaseClockViewHolder(val clockView: CalendarClockView) :
            RecyclerView.ViewHolder(clockView),
            ClockPage {
            override fun bind() = clockView.setColors(clockColor, clockBgColor)

            override fun stop() = clockView.stopTicking()

            override fun start() = clockView.startTicking()
            override fun refresh() = clockView.refreshDimensions()
        }
    }

    /**
     * The adapter calls bind on each bind, start and stop from the pager callbacks, and refresh
     * once on a position's first selection.
     */
    interface ClockPage {
        fun bind()
        fun stop()
        fun start()
        fun refresh()
    }

    companion object {
        /**
         * MAX_PAGE_COUNT bounds setCurrentPage, the item count and the size of boundPages.
         */
        private const val PAGER_OFFSCREEN_LIMIT = 1
        private const val PAGER_ITEM_CACHE = 3
        private const val MAX_PAGE_COUNT = 4
    }
}
