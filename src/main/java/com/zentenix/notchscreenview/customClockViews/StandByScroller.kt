/*
 * Hosts two full-size pages and lets the user drag or fling between them by scrolling the whole
 * group. Page 1 sits one full width past page 0, or one full height when orientation is not
 * HORIZONTAL. onInterceptTouchEvent takes the gesture once movement passes the touch slop along
 * the active axis. onTouchEvent then follows the finger, and on release settleOnPage or
 * snapToNearestPage picks a page that goToPage animates to through the OverScroller, which
 * computeScroll drives each frame. open, close and toggle change pages from code, and defer the
 * scroll through pendingReset and lastWidth/lastHeight until the view has a real size.
 */
package com.zentenix.notchscreenview.customClockViews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import com.zentenix.notchscreenview.R
import app.notch2.StandByClockController.ResultCallback
import androidx.core.math.MathUtils
import kotlin.math.abs

class StandByScroller constructor(
    context: Context, attrs: AttributeSet?
) : ViewGroup(context, attrs) {

    /**
     * Created on the first event of a gesture and recycled on UP or CANCEL, so it is null between
     * gestures. ensureVelocityTracker must run before any addMovement.
     */
    private var velocityTracker: VelocityTracker? = null

    private var lastTouchX = 0f
    private var lastTouchY = 0f

    /**
     * 0 for the first page, 1 for the second. goToPage sets it as soon as settling starts, before
     * the animation ends.
     */
    var currentIndex = 0
        private set

    /**
     * Size at which page 1 was last scrolled into place. onSizeChanged rescrolls when the size
     * differs, and close() zeroes these so the next size change on page 1 always rescrolls.
     */
    private var lastWidth = 0
    private var lastHeight = 0
    private var pageChangedListener: OnPageChangedListener? = null
    private var firstPage: View? = null
    private var secondPage: View? = null

    /**
     * Midpoints recomputed in each onLayout; a release past them settles on page 1.
     */
    private var halfWidth = 0
    private var halfHeight = 0

    private var touchStarted = false
    private var scrollListener: ResultCallback? = null


    private val scroller = OverScroller(context)

    /**
     * Starts true, so the first non-zero size snaps page 0 back to offset 0. open and close set it
     * again when called before the view has been sized.
     */
    private var pendingReset = true
    private val touchSlop: Int
    private val maxFlingVelocity: Int
    /**
     * Any value other than HORIZONTAL is treated as vertical throughout.
     */
    private var orientation: Int

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity

        orientation = if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.StandByScroller, 0, 0)
            val value = ta.getInt(R.styleable.StandByScroller_orientation, HORIZONTAL)
            ta.recycle()
            value
        } else HORIZONTAL
        // ViewGroup skips its own drawing by default; clearing the flag keeps this view drawing.
        setWillNotDraw(false)
    }

    companion object {
        const val HORIZONTAL = 0

        private const val SETTLE_DURATION_MS = 250
        /**
         * Fling speed in pixels per second beyond which direction alone picks the page, whatever
         * the drag distance.
         */
        private const val VELOCITY_THRESHOLD = 1200f

    }

    interface OnPageChangedListener {
        fun onPageChanged(pageIndex: Int)
    }


    fun setOnPageChangedListener(listener: OnPageChangedListener?) {
        pageChangedListener = listener
    }

    fun isOpen(): Boolean = currentIndex == 1

    /**
     * Without a size, only the index is recorded, and onSizeChanged later scrolls to page 1
     * without animation because lastWidth is still 0. Recording lastWidth/lastHeight here stops
     * onSizeChanged from redoing the jump at the same size.
     */
    fun open(animate: Boolean = true) {
        if (currentIndex == 1) return
        currentIndex = 1
        if (width <= 0 || height <= 0) {
            pendingReset = true
            return
        }
        lastWidth = width
        lastHeight = height
        if (animate) goToPage(1) else {
            scroller.abortAnimation()
            scrollToTarget()
        }
    }

    /**
     * Mirrors open(), but with the size checked after the index and lastWidth/lastHeight are
     * cleared.
     */
    fun close(animate: Boolean) {
        if (currentIndex == 0) return
        currentIndex = 0
        lastWidth = 0
        lastHeight = 0
        if (width <= 0 || height <= 0) {
            pendingReset = true
            return
        }
        if (animate) goToPage(0) else {
            scroller.abortAnimation()
            scrollTo(0, 0)
        }
    }

    fun toggle(animate: Boolean) {
        if (currentIndex == 0) open(animate) else close(animate)
    }

    /**
     * Example: open() before layout leaves pendingReset true and lastWidth 0. A first call with
     * 1080x600 clears pendingReset and skips the page-0 reset, and since 1080 != 0 the second
     * block scrolls to x 1080.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (pendingReset && w > 0 && h > 0) {
            pendingReset = false
            if (currentIndex == 0) {
                scroller.abortAnimation()
                scrollTo(0, 0)
            }
        }
        if (currentIndex == 1 && w > 0 && h > 0 && (w != lastWidth || h != lastHeight)) {
            lastWidth = w
            lastHeight = h
            scrollToTarget()
        }
    }


    /**
     * Jumps without animation. The page-1 offset matches where onLayout places the second child.
     */
    private fun scrollToTarget() {
        if (currentIndex == 0) {
            scrollTo(0, 0)
        } else {
            if (orientation == HORIZONTAL) {
                scrollTo(width, 0)
            } else {
                scrollTo(0, height)
            }
        }
    }

    /**
     * The scroller position is clamped to 0..width (or height), so an animation never shows space
     * beyond either page. postInvalidateOnAnimation keeps frames coming until computeScrollOffset
     * returns false.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (orientation == HORIZONTAL) {
                val x = MathUtils.clamp(scroller.currX, 0, width)
                if (x != scrollX) {
                    scrollTo(x, 0)
                }
            } else {
                val y = MathUtils.clamp(scroller.currY, 0, height)
                if (y != scrollY) {
                    scrollTo(0, y)
                }
            }
            postInvalidateOnAnimation()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the first two children become pages. With fewer than two, both stay null and
        // measure and layout skip them.
        if (childCount >= 2) {
            firstPage = getChildAt(0)
            secondPage = getChildAt(1)
        }
    }

    /**
     * A running settle animation is stopped on DOWN, so a moving page can be caught. The gesture
     * is taken only when movement from the DOWN point exceeds the slop and dominates the other
     * axis, leaving cross-axis scrolling to children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                lastTouchY = ev.y
                scroller.abortAnimation()
                ensureVelocityTracker()
                velocityTracker?.addMovement(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - lastTouchX)
                val dy = abs(ev.y - lastTouchY)

                val shouldIntercept =
                    if (orientation == HORIZONTAL) {
                        dx > touchSlop && dx > dy
                    } else {
                        dy > touchSlop && dy > dx
                    }

                if (shouldIntercept) {
                    // Moving the anchor here makes onTouchEvent's first MOVE measure from this
                    // point, so the page does not jump by the slop distance.
                    lastTouchX = ev.x
                    lastTouchY = ev.y
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                recycleVelocityTracker()
            }
        }
        return false
    }

    /**
     * Positive velocity means the finger moved right or down, pulling back toward page 0; negative
     * goes to page 1. Slower releases use position: with width 1080, halfWidth is 540, so scrollX
     * 600 settles on page 1 and 540 on page 0.
     */
    private fun settleOnPage(velocity: Float) {
        val targetPage = when {
            velocity > VELOCITY_THRESHOLD -> 0
            velocity < -VELOCITY_THRESHOLD -> 1

            else -> {
                val offset = if (orientation == HORIZONTAL) scrollX else scrollY
                val pageSize = if (orientation == HORIZONTAL) halfWidth else halfHeight
                if (offset > pageSize) 1 else 0
            }
        }
        goToPage(targetPage)
    }

    /**
     * Used on CANCEL, where no velocity is read; applies the same midpoint rule as settleOnPage's
     * slow case.
     */
    private fun snapToNearestPage() {
        val offset = if (orientation == HORIZONTAL) scrollX else scrollY
        val pageSize = if (orientation == HORIZONTAL) halfWidth else halfHeight

        val targetPage = if (offset > pageSize) 1 else 0

        goToPage(targetPage)
    }

    /**
     * Animates by the remaining distance. For example, width 1080, scrollX 700 and page 1 give
     * startScroll by 380 over SETTLE_DURATION_MS. Nothing starts when the page is already exactly
     * in place.
     */
    private fun goToPage(page: Int) {
        val oldIndex = currentIndex

        currentIndex = page
        // Reports false with -1 whenever settling begins; onTouchEvent reports true with -1 on
        // DOWN.
        scrollListener?.onResult(false, -1)

        if (orientation == HORIZONTAL) {
            val targetX = page * width - scrollX
            if (targetX != 0) {
                scroller.startScroll(scrollX, 0, targetX, 0, SETTLE_DURATION_MS)
                postInvalidateOnAnimation()
            }
        } else {
            val targetY = page * height - scrollY
            if (targetY != 0) {
                scroller.startScroll(0, scrollY, 0, targetY, SETTLE_DURATION_MS)
                postInvalidateOnAnimation()
            }
        }

        // The page listener fires only on a real index change, so a drag that snaps back stays
        // silent.
        if (oldIndex != currentIndex) {
            pageChangedListener?.onPageChanged(currentIndex)
        }
    }

    /**
     * Returns true for every event so the rest of the gesture keeps arriving here.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        ensureVelocityTracker()
        velocityTracker?.addMovement(ev)

        when (ev.actionMasked) {

            MotionEvent.ACTION_DOWN -> {
                scroller.abortAnimation()
                lastTouchX = ev.x
                lastTouchY = ev.y
                // Keeps ancestors from taking the gesture while this view owns it.
                parent?.requestDisallowInterceptTouchEvent(true)
                touchStarted = true
                scrollListener?.onResult(true, -1)
            }

            MotionEvent.ACTION_MOVE -> {
                if (orientation == HORIZONTAL) {
                    val x = ev.x
                    // Anchor minus current position, so moving the finger left scrolls toward page
                    // 1. The result is truncated to whole pixels.
                    val dx = (lastTouchX - x).toInt()
                    lastTouchX = x

                    if (dx != 0) {
                        // Clamped to 0..width so a drag cannot pull past either page.
                        val newScrollX = MathUtils.clamp(
                            scrollX + dx,
                            0,
                            width
                        )

                        if (newScrollX != scrollX) {
                            scrollTo(newScrollX, 0)
                        }
                    }
                } else {
                    val y = ev.y
                    val dy = (lastTouchY - y).toInt()
                    lastTouchY = y

                    if (dy != 0) {
                        val newScrollY = MathUtils.clamp(
                            scrollY + dy,
                            0,
                            height
                        )

                        if (newScrollY != scrollY) {
                            scrollTo(0, newScrollY)
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                val tracker = velocityTracker
                if (tracker != null) {
                    // Pixels per second, capped at the system maximum fling speed.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val velocity =
                        if (orientation == HORIZONTAL) tracker.xVelocity else tracker.yVelocity
                    settleOnPage(velocity)
                }
                recycleVelocityTracker()
            }

            MotionEvent.ACTION_CANCEL -> {
                snapToNearestPage()
                recycleVelocityTracker()
            }
        }

        return true
    }

    /**
     * Both pages are forced to exactly this view's size, whatever the spec mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val exactly =
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val exactlyHeight =
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

        firstPage?.measure(exactly, exactlyHeight)
        secondPage?.measure(exactly, exactlyHeight)

        setMeasuredDimension(width, height)
    }

    /**
     * Places page 1 directly after page 0 along the scroll axis, outside the visible bounds, so
     * scrolling one width or height reveals it.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val width = width
        val height = height

        halfWidth = width / 2
        halfHeight = height / 2

        if (orientation == HORIZONTAL) {
            firstPage?.layout(0, 0, width, height)
            secondPage?.layout(width, 0, width * 2, height)
        } else {
            firstPage?.layout(0, 0, width, height)
            secondPage?.layout(0, height, width, height * 2)
        }
    }

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }


    /**
     * Every child gets MATCH_PARENT params, whatever the XML or supplied params say.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setScrollListener(scrollListener: ResultCallback) {
        this.scrollListener = scrollListener
    }
}
