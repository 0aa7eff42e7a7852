/*
 * Shows the time in four fonts on a horizontal ViewPager2, one TextClock per page. Binding a page
 * applies the cached typeface for its position, a pixel text size and the current color, then
 * trims the font padding so the digits fill the view. A page-change callback uses an isDragging
 * flag to report drag start and page settling to a scroll listener, and it forwards every
 * selection to the page listener. setClockColor rebinds all pages, and setCurrentPage jumps to a
 * page either at once or after layout.
 */
package com.zentenix.notchscreenviex.customClockViews

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.notch2.NotchManager
import app.notch2.StandByClockController
import com.zentenix.notchscreenviex.R
import com.intuit.sdp.R.dimen

class DigitalClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This is a dimension resource id. The init block may replace it from XML and then recomputes
     * textSize from it.
     */
    private var clockSize: Int = dimen._75sdp
    private var color: Int = Color.WHITE

    /**
     * Loaded typefaces are cached by page position. There are five slots but only four font ids,
     * so loadTypeface checks both bounds.
     */
    private val typefaces: Array<Typeface?> = arrayOfNulls(5)
    private val adapter = FontAdapter()

    /**
     * The pixel size of clockSize passed through NotchManager.scaleForFold. bindFont applies it
     * with COMPLEX_UNIT_PX.
     */
    private var textSize = NotchManager.scaleForFold(
        context.resources.getDimensionPixelSize(clockSize).toFloat()
    )

    private var isDragging = true

    private var pagerListener: StandByClockController.ResultCallback? = null
    private var pageListener: DigitalPageListener? = null

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.DigitalClock, 0, 0).apply {
            try {
                clockSize = getResourceId(R.styleable.DigitalClock_clockSize, clockSize)
                textSize = NotchManager.scaleForFold(
                    context.resources.getDimensionPixelSize(clockSize).toFloat()
                )
            } finally {
                recycle()
            }
        }
    }

    /**
     * This must stay above pager, which registers it in its own initializer. onPageSelected here
     * leaves isDragging set, so the idle state that follows a swipe reports the settled page again
     * and then clears the flag.
     */
    private val pageChangeListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            when {
                !isDragging && state == ViewPager2.SCROLL_STATE_DRAGGING -> {
                    pagerListener?.onResult(true, -1)
                    isDragging = true
                }
                isDragging && state == ViewPager2.SCROLL_STATE_IDLE -> {
                    pagerListener?.onResult(false, pager.currentItem)
                    isDragging = false
                }
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (isDragging) {
                pagerListener?.onResult(false, position)
            }
            pageListener?.onPageChanged(position)
        }
    }

    private val pager = ViewPager2(context).apply {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        orientation = ViewPager2.ORIENTATION_HORIZONTAL
        offscreenPageLimit = 1

        (getChildAt(0) as? RecyclerView)?.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(3)
            overScrollMode = View.OVER_SCROLL_NEVER
            isNestedScrollingEnabled = false
        }

        registerOnPageChangeCallback(pageChangeListener)
        adapter = this@DigitalClock.adapter
    }

    init {
        addView(pager)
    }

    fun setPageChangeListener(listener: DigitalPageListener) {
        pageListener = listener
    }

    private fun scrollPagerTo(position: Int) {
        pager.setCurrentItem(position, false)
    }

    /**
     * Positions of 4 or more are ignored. Before layout, the jump is posted and applied without
     * animation through scrollPagerTo.
     */
    fun setCurrentPage(position: Int) {
        if (pager.adapter != null && position < 4) {
            if (pager.isLaidOut) {
                pager.setCurrentItem(position, true)
            } else {
                pager.post { scrollPagerTo(position) }
            }
        }
    }

    fun setScrollStateListener(listener: StandByClockController.ResultCallback) {
        pagerListener = listener
    }

    /**
     * An unchanged color returns early. Otherwise every page is rebound, so bindFont reapplies the
     * color.
     */
    fun setClockColor(newColor: Int) {
        if (color == newColor) return
        color = newColor
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    interface DigitalPageListener {
        fun onPageChanged(page: Int)
    }

    inner class FontAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val fontIds: List<Int> = listOf(
            R.font.elma_sansa,
            R.font.bruno_ace_sc,
            R.font.major_mono_regular,
            R.font.poiret_one
        )

        // Trims the vertical padding so the digits' glyph bounds fill the view
        private fun alignText(view: TextView) {
            view.includeFontPadding = false
            val ascent = view.paint.fontMetricsInt
            val boundBox = Rect()
            view.paint.getTextBounds("00:00", 0, 5, boundBox)
            // Both values are measured from the baseline and are negative above it. Example:
            // ascent -40 with glyph top -30 gives diff 10, and descent 10 with glyph bottom 0
            // gives diff1 10. The padding then becomes -10 at the top and -10 at the bottom.
            val diff = boundBox.top - ascent.ascent
            val diff1 = ascent.descent - boundBox.bottom
            view.setPadding(view.paddingLeft, -diff, view.paddingRight, -diff1)
        }

        /**
         * Out-of-range positions and failed loads return null. Only a non-null font is cached, so
         * a failed load is retried on the next bind.
         */
        private fun loadTypeface(index: Int): Typeface? {
            if (index >= fontIds.size || index >= typefaces.size) return null

            typefaces[index]?.let { return it }

            return try {
                val f = ResourcesCompat.getFont(this@DigitalClock.context, fontIds[index])
                if (f != null) typefaces[index] = f
                f
            } catch (e: Exception) {
                null
            }
        }

        /**
         * The typeface and size must be set before alignText, because the padding is computed from
         * the paint's metrics for that font and size.
         */
        private fun bindFont(holder: TextClockHolder, position: Int) {
            val v = holder.textView
            v.typeface = loadTypeface(position)
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            v.setTextColor(color)
            alignText(v)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextClockHolder {
            // TextClock picks hh:mm or HH:mm from the system 24-hour setting. Turning
            // isSaveEnabled off keeps its state out of saved instance state.
            val textView = TextClock(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                gravity = Gravity.CENTER
                setTextColor(color)
                includeFontPadding = false
                format12Hour = "hh:mm"
                format24Hour = "HH:mm"
                maxLines = 1
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
                isSaveEnabled = false
            }
            return TextClockHolder(textView)
        }

        override fun getItemCount(): Int = fontIds.size

        override fun getItemViewType(position: Int): Int = position

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindFont(holder as TextClockHolder, position)
        }

        inner class TextClockHolder(val textView: TextClock) : RecyclerView.ViewHolder(textView)
    }
}
