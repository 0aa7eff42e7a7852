package app.notch2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import app.animation.AnimationType
import app.recorder.AnimEndState

/**
 * Resizes the notch window between the small notch and an island layout, and finishes the
 * island's MotionLayout transition. While a resize or a collapse runs, isRunning keeps the
 * island views from widening the notch.
 */
object NotchAnimator {

    private const val RESIZE_DURATION_MS = 350L

    @JvmField var isRunning = false
    @JvmField var isPaused = false
    // Set by a collapse that already ran its resize, so the next one may skip straight to the
    // preference check.
    @JvmField var isAnimating = false
    @JvmField var smsActive = false

    // Realtime of the last resize start, and of the last changes the listeners recorded.
    @JvmField var startTime = 0L
    @JvmField var lastStateChange = 0L
    @JvmField var lastLayoutChange = 0L
    @JvmField var lastActionTime = 0L
    @JvmField var lastViewUpdateTime = 0L
    @JvmField var lastCardTime = 0L
    @JvmField var snoozeUntil = 0L
    @JvmField var lastKnownProgress = 0

    // Constraint set the current transition heads for.
    @JvmField var targetId = 0

    @JvmField var handler: Handler? = null
    @JvmField var startDelay: Runnable? = null
    @JvmField var hideHandler: Handler? = null
    @JvmField var hideDelay: Runnable? = null
    @JvmField var resetHandler: Handler? = null
    @JvmField var resetDelay: Runnable? = null

    fun isRunning(): Boolean = isRunning

    fun setRunning(running: Boolean) {
        isRunning = running
    }

    fun setTargetId(id: Int) {
        targetId = id
    }

    fun setLastLayoutUpdateTime(time: Long) {
        lastLayoutChange = time
    }

    /**
     * Hides [view] after [delayMs], unless a newer view update was stamped in the meantime; only
     * the latest pending hide is kept.
     */
    fun hideDelayed(view: View, delayMs: Long) {
        val stamp = lastViewUpdateTime
        val handler = hideHandler ?: Handler(Looper.getMainLooper()).also { hideHandler = it }
        hideDelay?.let { handler.removeCallbacks(it) }
        hideDelay = Runnable {
            if (stamp == lastViewUpdateTime) view.visibility = View.GONE
        }.also { handler.postDelayed(it, delayMs) }
    }

    /** Lays [view] out again after [delayMs], so a visibility change made just before shows. */
    fun postViewRefreshDelayed(view: View, delayMs: Long) {
        view.postDelayed({ view.requestLayout() }, delayMs)
    }

    /** Lays both call layouts out again on the next frame, after a transition was set. */
    fun scheduleLayoutRefresh(firstLayout: RelativeLayout?, secondLayout: RelativeLayout?) {
        firstLayout?.post { firstLayout.requestLayout() }
        secondLayout?.post { secondLayout.requestLayout() }
    }

    /** Fades [view] in after [delayMs]; [listener] hears the end of the fade. */
    fun animateView(view: View, delayMs: Long, listener: Animator.AnimatorListener?) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setStartDelay(delayMs).setDuration(200L).setListener(listener).start()
    }

    // ---------------- Resizes ----------------

    /**
     * Resizes the window of the clipped notch for one island layout: towards the layout's height
     * [sizeId] on ANIM_TO_EXPAND, back to the small notch height on ANIM_TO_COLLAPSE. The
     * remaining size and visibility slots are not used by the clipped window.
     */
    fun resizeClippedNotch(
        context: Context?,
        homeLayout: View?,
        ivCompassOverLay: View?,
        clLottie: View?,
        dockMotion: MotionLayout?,
        clipLayout: View?,
        layoutExpandedId: Int,
        bgExpandedId: Int,
        backgroundId: Int,
        backViewId: Int,
        backViewLayoutId: Int,
        sizeId: Int,
        cornerId1: Int,
        cornerId2: Int,
        roundTopLeftId: Int,
        roundBottomLeftId: Int,
        roundBottomRightId: Int,
        roundTopRightId: Int,
        originalLayoutParamsHeight: Int,
        originalLayoutParamsWidth: Int,
        visibilityImg: Int,
        visibilityFlag: Int,
        contentVisibility1: Int,
        imageId: Int,
        logoVisibility: Int,
        contentVisibility2: Int,
        delay: Int,
        applyType: Int,
        resetValues: Boolean,
        animType: AnimationType,
        listener: Animator.AnimatorListener?
    ) {
        resizeNotch(
            context, homeLayout, dockMotion, clipLayout,
            intArrayOf(layoutExpandedId, bgExpandedId, backgroundId), backViewId,
            sizeId, animType, false, listener
        )
    }

    /**
     * The same resize for the notch drawn without a clip, on its root layout.
     */
    fun resizeRootNotch(
        context: Context?,
        homeLayout: View?,
        dockMotion: MotionLayout?,
        rootLayout: View?,
        layoutExpandedId: Int,
        bgExpandedId: Int,
        colorCode: Int,
        backViewId: Int,
        sizeId: Int,
        cornerId1: Int,
        cornerId2: Int,
        roundTopLeftId: Int,
        roundBottomLeftId: Int,
        roundBottomRightId: Int,
        roundTopRightId: Int,
        clipLayout: View?,
        motionFix: View?,
        applyType: Int,
        resetValues: Boolean,
        animType: AnimationType
    ) {
        resizeNotch(
            context, homeLayout, dockMotion, clipLayout ?: rootLayout,
            intArrayOf(layoutExpandedId, bgExpandedId), backViewId,
            sizeId, animType, false, null
        )
    }

    fun animateClipNotch(
        context: Context?,
        relativeLayout: View?,
        motionLayout: MotionLayout?,
        clipLayout: View?,
        innerExpandedLayoutId: Int,
        innerCollapsedLayoutId: Int,
        parentCollapsedLayoutId: Int,
        heightDimenId: Int,
        paddingHorizontalNormal: Int,
        paddingHorizontalSmall: Int,
        disableMotionOnEnd: Boolean,
        type: AnimationType
    ) {
        resizeNotch(
            context, relativeLayout, motionLayout, clipLayout,
            intArrayOf(innerExpandedLayoutId, innerCollapsedLayoutId), parentCollapsedLayoutId,
            heightDimenId, type, disableMotionOnEnd, null
        )
    }

    fun animateRootNotch(
        context: Context?,
        view: View?,
        motionLayout: MotionLayout?,
        rootLayout: View?,
        innerExpandedLayoutId: Int,
        innerCollapsedLayoutId: Int,
        parentCollapsedLayoutId: Int,
        expandHeight: Int,
        paddingHorizontalNormal: Int,
        paddingHorizontalWide: Int,
        disableMotionOnEnd: Boolean,
        type: AnimationType
    ) {
        resizeNotch(
            context, view, motionLayout, rootLayout,
            intArrayOf(innerExpandedLayoutId, innerCollapsedLayoutId), parentCollapsedLayoutId,
            expandHeight, type, disableMotionOnEnd, null
        )
    }

    /**
     * Like animateClipNotch, for a panel whose height is already in pixels: [height] on
     * ANIM_TO_EXPAND, the small notch height on ANIM_TO_COLLAPSE.
     */
    fun animateLayout(
        context: Context?,
        rootLayout: View?,
        motionLayout: MotionLayout?,
        clipLayout: View?,
        layoutId: Int,
        backgroundId: Int,
        parentId: Int,
        height: Int,
        startCornerRadius: Int,
        endCornerRadius: Int,
        animState: AnimationType,
        targetHeight: Int
    ) {
        resizeNotchTo(
            context, rootLayout, motionLayout, clipLayout,
            intArrayOf(layoutId, backgroundId), parentId,
            height, animState, false, null
        )
    }

    /**
     * Settles an island after its resize: [miniPlayerLayout] takes [visibility], and the motion
     * layout runs back to its start set with a CardTransitionListener for [expandedLayout], which
     * clears isRunning once the start set is reached.
     */
    fun finishNotchAnimation(
        motionLayout: MotionLayout?,
        miniPlayerLayout: View?,
        expandedLayout: View?,
        visibility: Int,
        finalState: AnimEndState,
        glowView: View? = null,
        glowViewAlt: ImageView? = null,
        listener: MotionLayout.TransitionListener? = null,
        category: Int = 0
    ) {
        miniPlayerLayout?.visibility = visibility
        if (motionLayout == null) {
            isRunning = false
            return
        }
        isRunning = true
        lastStateChange = SystemClock.elapsedRealtime()
        motionLayout.setTransitionListener(
            CardTransitionListener(finalState, glowView, null, 0, 0, glowViewAlt, expandedLayout as? RelativeLayout)
        )
        listener?.let { motionLayout.addTransitionListener(it) }
        motionLayout.transitionToStart()
    }

    private fun resizeNotch(
        context: Context?,
        container: View?,
        motionLayout: MotionLayout?,
        window: View?,
        layoutIds: IntArray,
        smallLayoutId: Int,
        sizeId: Int,
        type: AnimationType,
        disableMotionOnEnd: Boolean,
        listener: Animator.AnimatorListener?
    ) {
        val size = if (context != null && sizeId != 0) {
            NotchManager.scaleIntForFold(context.resources.getDimensionPixelSize(sizeId))
        } else {
            0
        }
        resizeNotchTo(context, container, motionLayout, window, layoutIds, smallLayoutId, size, type, disableMotionOnEnd, listener)
    }

    /**
     * Expanding shows the island layouts and hides the small one before the window grows to
     * [size]; collapsing shrinks the window to the saved notch height and swaps the layouts back
     * at the end.
     */
    private fun resizeNotchTo(
        context: Context?,
        container: View?,
        motionLayout: MotionLayout?,
        window: View?,
        layoutIds: IntArray,
        smallLayoutId: Int,
        size: Int,
        type: AnimationType,
        disableMotionOnEnd: Boolean,
        listener: Animator.AnimatorListener?
    ) {
        fun find(id: Int): View? =
            if (id == 0) null else motionLayout?.findViewById(id) ?: container?.findViewById(id)

        // The end of a collapse: the island layouts give way to the small one and the panel is cleared.
        fun swapBack() {
            layoutIds.forEach { find(it)?.visibility = View.GONE }
            find(smallLayoutId)?.visibility = View.VISIBLE
            container?.visibility = View.GONE
        }

        val expanding = type == AnimationType.ANIM_TO_EXPAND
        val smallHeight = context?.let { NotchManager.readNotchHeight(it) } ?: 0
        if (expanding) {
            container?.visibility = View.VISIBLE
            layoutIds.forEach { find(it)?.visibility = View.VISIBLE }
            find(smallLayoutId)?.visibility = View.GONE
        }

        val params = window?.layoutParams
        if (window == null || params == null || size <= 0) {
            if (!expanding) swapBack()
            return
        }

        val from = if (params.height > 0) params.height else if (expanding) smallHeight else size
        val to = if (expanding) size else smallHeight
        startTime = SystemClock.elapsedRealtime()
        isRunning = true
        ValueAnimator.ofInt(from, to).apply {
            duration = RESIZE_DURATION_MS
            addUpdateListener { animator ->
                params.height = animator.animatedValue as Int
                window.layoutParams = params
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!expanding) {
                        swapBack()
                        // The window fits what shows next.
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        window.layoutParams = params
                    }
                    if (disableMotionOnEnd) motionLayout?.isInteractionEnabled = false
                    // A collapse stays running until its finish step reaches the start set.
                    if (expanding) NotchAnimator.isRunning = false
                    lastLayoutChange = SystemClock.elapsedRealtime()
                }
            })
            listener?.let { addListener(it) }
            start()
        }
    }
}
