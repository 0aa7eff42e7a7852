/*
 * Shows a TextClock per font in a horizontal ViewPager2, so each page is the same time drawn in a
 * different typeface. The text size comes from a dimension attribute, converted to pixels and
 * passed through NotchManager.scaleForFold. Typefaces are loaded on first bind and cached by
 * position. Color changes rebind every page. As in the analog variant, a `syncing` flag turns
 * scroll states into (dragging, page) results, but no clocks are started or stopped here.
 */
package com.zentenix.notchscreenview.customClockViews

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.notch2.NotchManager
import app.notch2.StandByClockController
import font.FontLoader
import com.zentenix.notchscreenview.R
import com.intuit.sdp.R as SdpR

class DigitalClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface DigitalClockPageListener {
        fun onPageChanged(page: Int)
    }

    private var pageListener: DigitalClockPageListener? = null
    private var pageChangeListener: StandByClockController.ResultCallback? = null

    private var clockColor: Int = Color.WHITE // fallback

    // Cache of loaded typefaces, one slot per page.
    private val typefaces = arrayOfNulls<Typeface>(5)

    private var syncing = true

    private var defaultClockSize = SdpR.dimen._75sdp
    /**
     * Computed once from the default here, then computed again in init after the attribute is
     * read.
     */
    private var clockSizePx = NotchManager.scaleForFold(
        context.resources.getDimensionPixelSize(defaultClockSize).toFloat()
    )

    /**
     * Here onPageSelected never clears `syncing`, so a page can be reported twice. Example: a drag
     * sends (true, -1); selecting page 2 sends (false, 2); the following IDLE sends (false, 2)
     * again and then clears the flag.
     */
    private val scrollListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (!syncing && state == ViewPager2.SCROLL_STATE_DRAGGING) {
                pageChangeListener?.onResult(true, -1)
                syncing = true
            } else if (syncing && state == ViewPager2.SCROLL_STATE_IDLE) {
                pageChangeListener?.onResult(false, viewPager.currentItem)
                syncing = false
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (syncing) {
                pageChangeListener?.onResult(false, position)
            }
            pageListener?.onPageChanged(position)
        }
    }

    private val adapter: DigitalClockAdapter
    private val viewPager: ViewPager2

    inner class DigitalClockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The page count comes from this list, four fonts, which matches MAX_PAGE_COUNT.
         */
        val fontIds: List<Int> = listOf(*
            arrayOf(
                R.font.elma_sansa,
                R.font.bruno_ace_sc,
                R.font.major_mono_regular,
                R.font.poiret_one
            )
        )

        override fun getItemCount() = fontIds.size

        /**
         * Giving each position its own view type means a holder is only reused for the same
         * position.
         */
        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): TextClockViewHolder {
            // The view is created with the current color; the size, typeface and padding are
            // applied later in bindClockHolder.
            val tv = TextClock(parent.context).apply {
                layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                gravity = Gravity.CENTER
                setTextColor(clockColor)
                includeFontPadding = false
                format12Hour = "hh:mm"
                format24Hour = "HH:mm"
                maxLines = 1
                setLayerType(LAYER_TYPE_HARDWARE, null)
                isSaveEnabled = false
            }
            return TextClockViewHolder(tv)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
        ) {
            // The cast holds because onCreateViewHolder only creates TextClockViewHolder.
            bindClockHolder(holder as TextClockViewHolder, position)
        }

        fun bindClockHolder(
            holder: TextClockViewHolder,
            position: Int
        ) {
            val clock = holder.clockView
            // A null result from loadTypeface is assigned as it is.
            val typeface = loadTypeface(position)
            clock.typeface = typeface
            // Text size is given in pixels.
            clock.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSizePx)
            clock.setTextColor(clockColor)
            // Trim the font padding around the digits.
            trimFontPadding(clock)
        }

        fun loadTypeface(position: Int): Typeface? {
            // Checks both fontIds and the five-slot cache, so an out-of-range position yields
            // null.
            if (position >= fontIds.size || position >= typefaces.size) return null
            val cached = typefaces[position]
            if (cached != null) return cached
            return try {
                // Only a non-null font is cached. A load that fails or throws leaves the slot
                // empty and is retried on the next bind.
                FontLoader.loadFont(context, fontIds[position])?.also { typefaces[position] = it }
            } catch (_: Exception) {
                null
            }
        }

        fun trimFontPadding(tv: TextView) {
            tv.includeFontPadding = false
            val fm = tv.paint.fontMetricsInt
            val textBounds = Rect()
            // Example: ascent -40 and bounds top -30 give an offset of 10; descent 12 and bounds
            // bottom 2 give 10. Negative padding of 10 at top and bottom pulls the box to the
            // digit edges.
            tv.paint.getTextBounds("00:00", 0, 5, textBounds)
            val agent = (textBounds.top - fm.ascent)
            val belowAgent = (fm.descent - textBounds.bottom)

            tv.setPadding(tv.paddingLeft, -agent, tv.paddingRight, -belowAgent)

        }
        inner class TextClockViewHolder(
            val clockView: TextClock,
        ) : RecyclerView.ViewHolder(clockView)

    }

    init {
        // Only the size resource id is read here; clockSizePx is recomputed from it.
        context.theme.obtainStyledAttributes(attrs, R.styleable.DigitalClock, 0, 0)
            .apply {
                try {
                    defaultClockSize = getResourceId(
                        R.styleable.DigitalClock_clockSize,
                        defaultClockSize
                    )
                    clockSizePx = NotchManager.scaleForFold(
                        context.resources.getDimensionPixelSize(defaultClockSize).toFloat()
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
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            offscreenPageLimit = PAGER_OFFSCREEN_LIMIT
            (getChildAt(0) as? RecyclerView)?.apply {
                setHasFixedSize(true)
                setItemViewCacheSize(PAGER_ITEM_CACHE)
                overScrollMode = OVER_SCROLL_NEVER
                isNestedScrollingEnabled = false
            }
            registerOnPageChangeCallback(scrollListener)
        }
        // Created after clockSizePx is final, so the first binds use the attribute size.
        adapter = DigitalClockAdapter()
        viewPager.adapter = adapter

        addView(viewPager)
    }

    fun setPageListener(listener: DigitalClockPageListener) {
        pageListener = listener
    }

    fun setCurrentPage(page: Int) {
        // Pages at or above 4 are ignored. Before the first layout, the jump is posted and made
        // without animation.
        viewPager.adapter?.let { _ ->
            if (page < MAX_PAGE_COUNT) {
                if (viewPager.isLaidOut) {
                    viewPager.setCurrentItem(page, true)
                } else {
                    viewPager.post { scrollPageAfterLayout(page) }
                }
            }
        }
    }

    fun setPageChangeListener(listener: StandByClockController.ResultCallback) {
        pageChangeListener = listener
    }

    fun setClockColor(fgColor: Int) {
        if (clockColor != fgColor) {
            clockColor = fgColor
            // A rebind reapplies the typeface, size, color and padding trim, not only the color.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }

    private fun scrollPageAfterLayout(page: Int) {
        setCurrentPageInstant(page)
    }

    private fun setCurrentPageInstant(page: Int) {
        viewPager.setCurrentItem(page, false)
    }

    companion object {
        private const val PAGER_OFFSCREEN_LIMIT = 1
        private const val PAGER_ITEM_CACHE = 3
        private const val MAX_PAGE_COUNT = 4
    }
}
