/*
 * Animates the notch overlay view between four sizes and moves its overlay window to match.
 * animState stores the current size as a code: 1 is extra width, 0 is original, -1 is circle and
 * -2 is hidden at zero size. applyState and applyStyle pick a target and return early when it is
 * already reached, unless forced. resizeNotch and animateWidth then run ValueAnimators that change
 * the view's layout params and overlay coordinates, and record the final state when they end.
 * startIdleUpdate places the window from saved preferences for the current rotation. Background
 * coroutines trigger timed changes: startMonitor expands after 5 s, restartJobs collapses, and
 * startRestore picks a size after 1 s.
 */
package app.notch2

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import app.recorder.AppPreferences
import notchmode.NotchAnimationMode
import notchmode.NotchTarget
import app.notch2.NotchWidthMode
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NotchController {
    /**
     * Multiplier on NotchManager.notchHeight in computeNotchWidth, reloaded by loadSettings from
     * the scale preference.
     */
    var notchScale = 0.9f
    /**
     * Evaluated on every call, so it reflects the current scale and saved width; used as the side
     * length of the circle and as the end size of the hide animation.
     */
    val widthSupplier: () -> Int = { computeNotchWidth() }
    /**
     * Current length of the notch view along its long axis; null only when there is no notch view.
     */
    val viewSizeSupplier: () -> Int? = { getNotchViewSize() }

    /**
     * Target size code (1 extra, 0 original, -1 circle, -2 hidden). resizeNotch sets it at the
     * start of a resize and again at the end, so checks made during an animation already see the
     * target.
     */
    var animState = 0

    /**
     * Size code of the last completed resize; startIdleUpdate applies the extra-width shift only
     * when this is 1.
     */
    var lastState = 0

    /**
     * While true, startMonitor does nothing, and calls to applyState or applyStyle that are not
     * forced return at once; in this object only loadSettings sets it, to false.
     */
    var busy = false
    /**
     * Loaded from the hide-small-notch-on-camera preference; it gates the camera positioning
     * branch of startIdleUpdate and the delayed idle update after a circle resize.
     */
    var enabled = true

    /**
     * True while the overlay sits at the camera position; resizeNotch then leaves the window where
     * it is in its non-extended branches.
     */
    var updating = false

    /**
     * Delayed job of startMonitor; each call cancels and replaces it.
     */
    var pollJob: Job? = null
    /**
     * Each scope pairs a SupervisorJob with Dispatchers.IO, so a failure in one child job does not
     * cancel the others.
     */
    private val monitorScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Set by restartJobs and cleared by startRestore; while true, applyState returns even when
     * forced, and resizeNotch skips its final repositioning.
     */
    var animating = false
    /**
     * Monotonic timestamp, in milliseconds, taken when resizeNotch starts an animation.
     */
    var lastAnimTime = 0L

    private var hidePending = false

    /**
     * Cleared whenever a resize or hide starts and set back by loadSettings; startMonitor expands
     * the notch only while this is true.
     */
    var visible = true

    /**
     * When true, resizeNotch does not move the window back toward the saved x coordinate.
     */
    var locked = false

    /**
     * Only one idle update runs at a time: startIdleUpdate cancels this job before it launches a
     * new one.
     */
    var idleJob: Job? = null
    private val updateScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    var resetJob: Job? = null
    private val resetScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    var restoreJob: Job? = null
    private val restoreScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Positions the overlay window by reading animState once at launch. When camera hiding is
     * enabled and the notch is circle or hidden, it uses the camera position, with the fold
     * variant chosen from foldStatus. Otherwise it uses the saved x/y preferences, shifted inward
     * when the notch finished extended. Both paths map the pair through the current rotation and
     * then call updateViewLayout; any exception is ignored. The job runs on Main and reads
     * preferences on IO.
     */
    fun startIdleUpdate(ctx: Context) {
        idleJob?.cancel()
        idleJob = updateScope.launch(Dispatchers.Main) {
            val isHidden = animState == -1 || animState == -2
            val notchStyle =
                withContext(Dispatchers.IO) { AppPreferences.getInt(ctx, "keyNotchStyle", 1) }
            // Notch style 2 uses -8 and every other style uses 15. This y is used in 90° and 270°
            // rotations when the visibility mode is not Fixed.
            val defaultY = if (notchStyle == 2) -8 else 15
            if (enabled && isHidden) {
                val cfg = NotchManager.defaultConfig
                val x = if (cfg.foldStatus)
                    NotchPreferences.getNotchPositionXForCameraUnfold(ctx)
                else
                    NotchPreferences.getNotchPositionXForCamera(ctx)
                var y = if (cfg.foldStatus)
                    NotchPreferences.getNotchPositionYForCameraUnfold(ctx)
                else
                    NotchPreferences.getNotchPositionYForCamera(ctx)
                // The longer screen side; the 180° non-Fixed case mirrors y against it. For
                // example, a 1080×2400 config with width 90 and y 20 gives 2400 - 90 - 20 = 2290.
                val xPos = Math.max(cfg.width, cfg.height)
                // 0° keeps x and 180° negates it; in 90° and 270°, Fixed mode swaps y into x, and
                // other modes pin x to 0.
                val targetX = when (NotchLayout.rotation) {
                    NotchLayout.Rotation._0 -> x
                    NotchLayout.Rotation._90 -> if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed) y else 0
                    NotchLayout.Rotation._180 -> x * -1
                    NotchLayout.Rotation._270 -> if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed) y else 0
                }
                MyAccesibilityService.state.overlayParams?.x = targetX
                y = when (NotchLayout.rotation) {
                    NotchLayout.Rotation._0 -> y
                    NotchLayout.Rotation._90 -> if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed) x * -1 else defaultY
                    NotchLayout.Rotation._180 -> if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed) y else xPos - widthSupplier() - y
                    NotchLayout.Rotation._270 -> if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed) x else defaultY
                }
                MyAccesibilityService.state.overlayParams?.y = y
                withContext(Dispatchers.Main) {
                    try {
                        val state = MyAccesibilityService.state
                        state.windowManager?.updateViewLayout(
                            state.overlayView,
                            state.overlayParams
                        )
                        // Marks the window as parked at the camera spot, so later resize
                        // animations do not drag it back.
                        updating = true
                    } catch (_: Exception) {
                    }
                }
            } else {
                // Cleared before restoring the saved position, so a resize that runs meanwhile may
                // move the window again.
                updating = false
                val y = withContext(Dispatchers.IO) { AppPreferences.getInt(ctx, "y_coordinate", defaultY) }
                val x =
                    withContext(Dispatchers.IO) { AppPreferences.getInt(ctx, "x_coordinate", 0) }
                // computeOffset returns 0 or a negative overflow, and adding it pulls x toward the
                // centre. With offset -30, x 100 becomes 70 and x -100 becomes -70.
                val extraOffset = computeOffset(ctx, computeExtraWidth())
                val adjusted = if (extraOffset != 0) {
                    if (x < 0) x - extraOffset else x + extraOffset
                } else x
                val finalX = when (NotchLayout.rotation) {
                    // The shifted x is used only if the last finished size was extended; in 180°,
                    // both remaining branches give the unshifted x.
                    NotchLayout.Rotation._0 -> if (lastState == 1) adjusted else x
                    NotchLayout.Rotation._90 -> if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed) y else 0
                    NotchLayout.Rotation._180 -> if (lastState == 1) adjusted else if (NotchLayout.visibilityMode != NotchLayout.VisibilityMode.Hide) x else x
                    NotchLayout.Rotation._270 -> if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed) y else 0
                }
                MyAccesibilityService.state.overlayParams?.x = finalX
                MyAccesibilityService.state.overlayParams?.let {
                    when (NotchLayout.rotation) {
                        NotchLayout.Rotation._0 -> it.y = y
                        NotchLayout.Rotation._90 -> it.y =
                            if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed)
                                (if (MyAccesibilityService.state.orientation == 0 && animState == 1) adjusted else x) * -1
                            else defaultY

                        NotchLayout.Rotation._180 -> it.y = y
                        NotchLayout.Rotation._270 -> it.y =
                            if (NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed)
                                (if (MyAccesibilityService.state.orientation == 0 && animState == 1) adjusted else x)
                            else defaultY
                    }
                }
                withContext(Dispatchers.Main) {
                    try {
                        val state = MyAccesibilityService.state
                        state.windowManager?.updateViewLayout(
                            state.overlayView,
                            state.overlayParams
                        )
                        updating = false
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * The busy check comes after the cancel, so no stale poll survives. After 5 s it expands to
     * extra width on Main, provided there is a context, auto expand is on, the island can be shown
     * and the notch is visible. The call is not forced, so it is skipped if the notch is already
     * extended or busy. An exception clears pollJob.
     */
    fun startMonitor() {
        pollJob?.cancel()
        if (busy) return
        pollJob = monitorScope.launch {
            delay(5000L)
            try {
                val ctx = MyAccesibilityService.state.appContext
                if (ctx != null && NotchPreferences.isAutoSmallNotchExpand(ctx) && IslandAnimator.canShowIsland() && visible) {
                    withContext(Dispatchers.Main) { applyState(NotchWidthMode.EXTRA_WIDTH) }
                }
            } catch (_: Exception) {
                pollJob = null
            }
        }
    }

    /**
     * Moves to circle or hidden size, starting from the view's current length; the saved
     * notchWidth is used if the supplier gives null. A call that is not forced returns when that
     * state is already reached or when busy. Circle goes through resizeNotch and hidden goes
     * through animateWidth, and nothing happens without a notch view.
     */
    suspend fun applyStyle(
        animation: NotchAnimationMode = NotchAnimationMode.AUTO_HIDE_0_WIDTH,
        force: Boolean = false
    ) {
        if (!force && (isCircleOrAutoHideState(animation) || busy)) return
        when (animation) {
            NotchAnimationMode.CIRCLE_NOTCH_WIDTH -> {
                val state = MyAccesibilityService.state
                if (state.notchView != null) {
                    resizeNotch(
                        viewSizeSupplier()
                            ?: AppPreferences.getInt(
                                state.appContext,
                                "notchWidth",
                                NotchManager.notchWidth
                            ), NotchTarget.TARGET_CIRCLE
                    )
                }
            }

            NotchAnimationMode.AUTO_HIDE_0_WIDTH -> {
                val state = MyAccesibilityService.state
                if (state.notchView != null) {
                    animateWidth(
                        viewSizeSupplier()
                            ?: AppPreferences.getInt(
                                state.appContext,
                                "notchWidth",
                                NotchManager.notchWidth
                            )
                    )
                }
            }
        }
    }

    /**
     * Resets all state flags to their start values and rereads scale and enabled. It neither
     * cancels jobs nor touches animating or locked.
     */
    fun loadSettings() {
        val state = MyAccesibilityService.state
        notchScale = NotchPreferences.getScaleFactor(state.appContext)
        animState = 0
        lastState = 0
        enabled = NotchPreferences.isHideSmallNotchOnCamera(state.appContext)
        busy = false
        updating = false
        hidePending = false
        visible = true
    }

    /**
     * Waits 1 s, then clears animating (unblocking applyState) and cancels any pending reset. It
     * then forces one target: circle or hidden if the island is fully ready and enabled, original
     * width if the island can't show or auto expand is off, and extra width otherwise.
     * startIdleUpdate runs before each resize, so it sees the previous animState.
     */
    fun startRestore(ctx: Context) {
        restoreJob?.cancel()
        restoreJob = restoreScope.launch {
            delay(1000L)
            animating = false
            resetJob?.cancel()
            val isFullyReady = IslandMonitor.isFullyReady()
            if (isFullyReady && IslandMonitor.enabled) {
                val notchClickable =
                    NotchPreferences.isClickableWhileAutoHide(MyAccesibilityService.state.appContext)
                withContext(Dispatchers.Main) {
                    IslandAnimator.refreshIsland()
                    startIdleUpdate(ctx)
                    if (notchClickable) applyStyle(
                        NotchAnimationMode.CIRCLE_NOTCH_WIDTH,
                        true
                    ) else applyStyle(NotchAnimationMode.AUTO_HIDE_0_WIDTH, true)
                }
            } else if (!IslandAnimator.canShowIsland() || !NotchPreferences.isAutoSmallNotchExpand(
                    MyAccesibilityService.state.appContext
                )
            ) {
                withContext(Dispatchers.Main) {
                    startIdleUpdate(ctx)
                    applyState(NotchWidthMode.ORIGINAL_WIDTH, force = true)
                }
            } else {
                withContext(Dispatchers.Main) {
                    startIdleUpdate(ctx)
                    applyState(NotchWidthMode.EXTRA_WIDTH, force = true)
                }
            }
        }
    }

    /**
     * animating blocks every call. Without force, the call is also skipped when the state is
     * already reached or busy. EXTRA_WIDTH and ORIGINAL_WIDTH both go through resizeNotch,
     * starting from the current view length, and show controls whether the notch is made visible.
     */
    fun applyState(
        animation: NotchWidthMode = NotchWidthMode.ORIGINAL_WIDTH,
        show: Boolean = true,
        force: Boolean = false,
        hideOverlay: Boolean = false
    ) {
        if (animating || !force && (isExtraWidthState(animation) || busy)) return
        when (animation) {
            NotchWidthMode.EXTRA_WIDTH -> resizeNotch(
                viewSizeSupplier() ?: AppPreferences.getInt(
                    MyAccesibilityService.state.appContext,
                    "notchWidth",
                    NotchManager.notchWidth
                ),
                NotchTarget.TARGET_EXTRA, show
            )

            NotchWidthMode.ORIGINAL_WIDTH -> resizeNotch(
                viewSizeSupplier() ?: AppPreferences.getInt(
                    MyAccesibilityService.state.appContext,
                    "notchWidth",
                    NotchManager.notchWidth
                ),
                NotchTarget.TARGET_REAL, show
            )
        }
    }

    /**
     * Collapses the notch over 300 ms. The length runs from resizeWidth to widthSupplier(), and
     * the thickness is mapped from notch height to that same value, so the view shrinks to a
     * square. At the end it hides the container and view, zeroes the size, records -2 in both
     * state fields and calls startIdleUpdate, which then uses the camera position.
     */
    suspend fun animateWidth(resizeWidth: Int) {
        val state = MyAccesibilityService.state
        val view = state.notchView ?: return
        animState = -2
        val startWidth = widthSupplier()
        val anim = ValueAnimator.ofInt(resizeWidth, startWidth)
        val height = NotchManager.readNotchHeight(state.appContext)
        anim.duration = 300
        anim.interpolator = DecelerateInterpolator()
        visible = false
        val isFlexible = NotchStateStore.isFlexibleStyle(state.appContext)
        // Landscape with Fixed mode turns the notch sideways, so its length is the height; the
        // flexible style always keeps length as width.
        val isFixed = NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed && !NotchLayout.isPortrait
        anim.addUpdateListener {
            val w = it.animatedValue as Int
            val lp = view.layoutParams
            if (isFlexible || !isFixed) {
                lp.width = w
                // Example: resizeWidth 200, startWidth 80, height 30; at w = 140 the ratio is 0.5,
                // giving 30 + 0.5 × 50 = 55.
                lp.height = mapRange(w, resizeWidth, startWidth, height, startWidth)
            } else {
                lp.height = w
                lp.width = mapRange(w, resizeWidth, startWidth, height, startWidth)
            }
            view.layoutParams = lp
        }
        anim.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val st = MyAccesibilityService.state
                st.notchContainer?.visibility = View.INVISIBLE
                st.setNotchVisibility(View.INVISIBLE)
                val lp = view.layoutParams
                animState = -2
                lastState = -2
                lp?.width = 0
                lp?.height = 0
                view.layoutParams = lp
                val ctx = st.appContext
                if (ctx != null) startIdleUpdate(ctx)
            }
        })
        anim.start()
    }

    /**
     * Snaps the view to resizeWidth by notch height at once and can show it. It then sets
     * animState and picks the target length: 1.2× for extra, widthSupplier for circle, or the
     * saved width for original. If the view's previous length already equals the target, it snaps
     * and stops. Otherwise a 250 ms animation changes the size and slides the window between its
     * current coordinate, the saved x, and the shifted x. The end listener records the state and
     * settles the final position.
     */
    fun resizeNotch(resizeWidth: Int, mode: NotchTarget, showNotch: Boolean = true) {
        val state = MyAccesibilityService.state
        val ctx = state.appContext ?: return
        val view = state.notchView ?: return
        val isFlexible = NotchStateStore.isFlexibleStyle(ctx)
        val isFixed = NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed && !NotchLayout.isPortrait
        val isNormal = !isFlexible && isFixed
        // In landscape with the Fixed layout the notch stands along the screen side, so its length
        // is the view height; in portrait it lies along the top edge.
        val currentWidth = if (isNormal) view.layoutParams.height else view.layoutParams.width
        val normalWidth = NotchManager.readNotchHeight(ctx)
        // Cleared for every target, including original and extra width.
        visible = false
        val lp = view.layoutParams
        if (isNormal) {
            lp.width = normalWidth
            lp.height = resizeWidth
        } else {
            lp.height = normalWidth
            lp.width = resizeWidth
        }
        view.layoutParams = lp
        if (showNotch) showNotchIfAllowed()
        val initNotchWidth: Int
        when (mode) {
            NotchTarget.TARGET_EXTRA -> {
                animState = 1
                initNotchWidth = computeExtraWidth()
            }

            NotchTarget.TARGET_CIRCLE -> {
                animState = -1
                initNotchWidth = widthSupplier()
            }

            else -> {
                animState = 0
                initNotchWidth = AppPreferences.getInt(ctx, "notchWidth", NotchManager.notchWidth)
            }
        }
        // Circle uses the same value for both sides so the result is square; other targets keep
        // the notch height as thickness.
        val targetHeight =
            if (mode == NotchTarget.TARGET_CIRCLE) widthSupplier() else NotchManager.readNotchHeight(
                ctx
            )
        val initialXCoord = AppPreferences.getInt(ctx, "x_coordinate", 0)
        // Current window coordinate along the notch's axis (y when sideways), or the saved x if
        // there are no overlay params.
        val initCord = (if (isNormal) state.overlayParams?.y else state.overlayParams?.x) ?: initialXCoord
        val offset = computeOffset(ctx, initNotchWidth)
        // Non-zero only when the target width would overflow the screen. The shift keeps the sign
        // of x, so x -500 with offset -20 gives -480; zero means no shift.
        val animatedValue = if (offset != 0) {
            if (initialXCoord < 0) initialXCoord - offset else initialXCoord + offset
        } else 0
        // currentWidth was read before the snap above, so this compares the starting length with
        // the target. If they match, there is no animation, and refreshState runs only for
        // original and extra states.
        if (currentWidth == initNotchWidth) {
            val lp2 = view.layoutParams
            if (isFlexible || !isFixed) {
                lp2.width = initNotchWidth
                lp2.height = targetHeight
            } else {
                lp2.height = initNotchWidth
                lp2.width = targetHeight
            }
            view.layoutParams = lp2
            lastState = animState
            if (lastState >= 0) OverlayController2.refreshState()
            return
        }
        // Non-circle targets update the position now; circle gets a delayed update in the end
        // listener.
        if (mode != NotchTarget.TARGET_CIRCLE) startIdleUpdate(ctx)
        lastAnimTime = SystemClock.elapsedRealtime()
        val anim = ValueAnimator.ofInt(resizeWidth, initNotchWidth)
        anim.duration = 250
        anim.interpolator = DecelerateInterpolator()
        anim.addUpdateListener {
            val w = it.animatedValue as Int
            val lp3 = view.layoutParams
            if (isNormal) {
                lp3.height = w
                lp3.width = mapRange(w, resizeWidth, initNotchWidth, normalWidth, targetHeight)
            } else {
                lp3.width = w
                lp3.height = mapRange(w, resizeWidth, initNotchWidth, normalWidth, targetHeight)
            }
            try {
                val state = MyAccesibilityService.state
                if (isNormal) {
                    // With no extended shift, the window slides from its current coordinate to the
                    // saved x, unless it is already there or updating or locked holds it. With a
                    // shift, it slides from saved x to the shifted value. The 90° rotation mirrors
                    // the y axis, hence the negation.
                    if (animState != 1 || animatedValue == 0) {
                        if (!(initialXCoord == initCord || updating || locked)) {
                            state.overlayParams?.y =
                                mapRange(
                                    w,
                                    resizeWidth,
                                    initNotchWidth,
                                    initCord,
                                    initialXCoord
                                ) * (if (NotchLayout.rotation == NotchLayout.Rotation._90) -1 else 1)
                            state.windowManager?.updateViewLayout(
                                state.overlayView,
                                state.overlayParams
                            )
                        }
                    } else {
                        state.overlayParams?.y =
                            mapRange(
                                w,
                                resizeWidth,
                                initNotchWidth,
                                initialXCoord,
                                animatedValue
                            ) * (if (NotchLayout.rotation == NotchLayout.Rotation._90) -1 else 1)
                        state.windowManager?.updateViewLayout(
                            state.overlayView,
                            state.overlayParams
                        )
                    }
                } else if (animState != 1 || animatedValue == 0) {
                    if (!(initialXCoord == initCord || updating || locked)) {
                        state.overlayParams?.x =
                            mapRange(w, resizeWidth, initNotchWidth, initCord, initialXCoord)
                        state.windowManager?.updateViewLayout(
                            state.overlayView,
                            state.overlayParams
                        )
                    }
                } else {
                    state.overlayParams?.x =
                        mapRange(w, resizeWidth, initNotchWidth, initialXCoord, animatedValue)
                    state.windowManager?.updateViewLayout(
                        state.overlayView,
                        state.overlayParams
                    )
                }
                // This is inside the try after the window move, so an exception from
                // updateViewLayout skips the size assignment for that frame.
                view.layoutParams = lp3
            } catch (_: Exception) {
            }
        }
        anim.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Reads the flexible and Fixed flags again at the end, then commits animState and
                // lastState and the final size. refreshState runs for extra and original, but not
                // circle.
                if (showNotch) showNotchIfAllowed()
                val lp4 = view.layoutParams
                val st = MyAccesibilityService.state
                val isFlex = NotchStateStore.isFlexibleStyle(st.appContext)
                val isFixedEnd = NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed && !NotchLayout.isPortrait
                val isNormalEnd = !isFlex && isFixedEnd
                var finalWidth =
                    AppPreferences.getInt(st.appContext, "notchWidth", NotchManager.notchWidth)
                when (mode) {
                    NotchTarget.TARGET_EXTRA -> {
                        animState = 1
                        lastState = 1
                        OverlayController2.refreshState()
                        finalWidth = computeExtraWidth()
                    }

                    NotchTarget.TARGET_CIRCLE -> {
                        animState = -1
                        lastState = -1
                        finalWidth = widthSupplier()
                    }

                    else -> {
                        animState = 0
                        lastState = 0
                        OverlayController2.refreshState()
                    }
                }
                val finalHeight =
                    if (mode == NotchTarget.TARGET_CIRCLE) widthSupplier() else NotchManager.readNotchHeight(
                        st.appContext
                    )
                if (isNormalEnd) {
                    lp4?.height = finalWidth
                    lp4?.width = finalHeight
                } else {
                    lp4?.width = finalWidth
                    lp4?.height = finalHeight
                }
                view.layoutParams = lp4
                val sOff = computeOffset(ctx, finalWidth)
                val sAnim = if (sOff != 0) if (initialXCoord < 0) initialXCoord - sOff else initialXCoord + sOff else 0
                val xCoord = AppPreferences.getInt(ctx, "x_coordinate", 0)
                val finalCord = st.overlayParams?.x ?: xCoord
                try {
                    // While restartJobs holds animating, the window is left where the animation
                    // stopped.
                    if (!animating) {
                        if (isNormalEnd) {
                            if (lastState != 1 || sAnim == 0) {
                                if (!(xCoord == finalCord || updating || locked)) {
                                    st.overlayParams?.y =
                                        xCoord * (if (NotchLayout.rotation == NotchLayout.Rotation._90) -1 else 1)
                                    st.windowManager?.updateViewLayout(
                                        st.overlayView,
                                        st.overlayParams
                                    )
                                }
                            } else {
                                st.overlayParams?.y =
                                    sAnim * (if (NotchLayout.rotation == NotchLayout.Rotation._90) -1 else 1)
                                st.windowManager?.updateViewLayout(st.overlayView, st.overlayParams)
                            }
                        } else if (lastState != 1 || sAnim == 0) {
                            if (!(xCoord == finalCord || updating || locked)) {
                                st.overlayParams?.x = xCoord
                                st.windowManager?.updateViewLayout(
                                    st.overlayView,
                                    st.overlayParams
                                )
                            }
                        } else {
                            st.overlayParams?.x = sAnim
                            st.windowManager?.updateViewLayout(st.overlayView, st.overlayParams)
                        }
                    }
                } catch (_: Exception) {
                }
                // With camera hiding on, a circle triggers startIdleUpdate 500 ms later on the
                // view's thread. animState is now -1, so the window moves to the camera position.
                if (enabled && mode == NotchTarget.TARGET_CIRCLE) {
                    view.postDelayed({
                        val ctxEnd = MyAccesibilityService.state.appContext
                        if (ctxEnd != null) startIdleUpdate(ctxEnd)
                        if (showNotch) showNotchIfAllowed()
                    }, 500)
                } else if (showNotch) showNotchIfAllowed()
            }
        })
        anim.start()
    }

    /**
     * Cancels pending reset and restore jobs, then snaps the notch to a square of widthSupplier()
     * on Main without animating. It sets state -1 and holds animating and updating true.
     * applyState stays blocked until startRestore clears animating.
     */
    fun restartJobs(ctx: Context? = null) {
        resetJob?.cancel()
        restoreJob?.cancel()
        resetJob = resetScope.launch {
            try {
                val state = MyAccesibilityService.state
                animating = true
                updating = true
                animState = -1
                lastState = -1
                val target = widthSupplier()
                withContext(Dispatchers.Main) {
                    val lp3 = state.notchView?.layoutParams
                    lp3?.width = target
                    lp3?.height = target
                    state.notchView?.layoutParams = lp3
                }
            } catch (e: Exception) {
                resetJob = null
            }
        }
    }

    /**
     * Returns the laid-out pixel size rather than the layout params, so it is 0 before the view
     * has been laid out.
     */
    fun getNotchViewSize(): Int? {
        val state = MyAccesibilityService.state
        val isFlexible = NotchStateStore.isFlexibleStyle(state.appContext)
        val isFixed = NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Fixed && !NotchLayout.isPortrait
        if (!isFlexible && isFixed) {
            return state.notchView?.height
        } else {
            return state.notchView?.width
        }
    }

    /**
     * True when animState already matches the requested width mode, which makes an unforced
     * applyState a no-op.
     */
    fun isExtraWidthState(animation: NotchWidthMode): Boolean {
        return when (animation) {
            NotchWidthMode.EXTRA_WIDTH -> animState == 1
            NotchWidthMode.ORIGINAL_WIDTH -> animState == 0
        }
    }

    /**
     * Same check for circle (-1) and hidden (-2), used by applyStyle.
     */
    fun isCircleOrAutoHideState(animation: NotchAnimationMode): Boolean {
        return when (animation) {
            NotchAnimationMode.CIRCLE_NOTCH_WIDTH -> animState == -1
            NotchAnimationMode.AUTO_HIDE_0_WIDTH -> animState == -2
        }
    }

    /**
     * Returns at the first failing check: overlay disabled, notch not allowed, hidden on the lock
     * screen, or layout says not visible. When not suppressed, it restarts the island monitor and
     * makes the container fully opaque and visible.
     */
    fun showNotchIfAllowed() {
        val state = MyAccesibilityService.state
        if (!NotchStateStore.isOverlayEnabled()) return
        if (!NotchStateStore.isNotchAllowed(state.appContext)) return
        if (NotchStateStore.isKeyguardSuppressed() && NotchPreferences.isHideInLockscreen(state.appContext)) return
        if (!NotchLayout.isNotchVisible(true)) return
        if (!state.isSuppressed) {
            IslandMonitor.restart()
            state.notchContainer?.alpha = 1f
            state.notchContainer?.visibility = View.VISIBLE
            state.setNotchVisibility(View.VISIBLE)
        }
    }

    // Negative shift that keeps a notch of the given width on screen at the saved x position, or 0.
    fun computeOffset(ctx: Context, width: Int): Int {
        // Returns 0 in landscape when the visibility mode is Flexible.
        val isVisFlexible = NotchLayout.visibilityMode == NotchLayout.VisibilityMode.Flexible
        if (!NotchLayout.isPortrait && isVisFlexible) return 0
        val appX = AppPreferences.getInt(ctx, "x_coordinate", 0)
        // Half the shorter side minus the distance from the centre to the notch's far edge. For
        // 1080 wide, x 500 and width 120: 540 - (500 + 60) = -20.
        val remaining = (Math.min(
            NotchManager.defaultConfig.width,
            NotchManager.defaultConfig.height
        ) / 2) - (Math.abs(appX) + width / 2)
        return if (remaining < 0) remaining else 0
    }

    /**
     * 20% wider, truncated: 150 becomes 180.
     */
    fun computeExtraWidth(): Int = (NotchManager.notchWidth * 1.2f).toInt()

    /**
     * Smallest of the scaled notch height, the saved width (default referenceWidth) and the stored
     * notch height. Without a context only the scaled height is used, so height 100 at scale 0.9
     * gives 90.
     */
    fun computeNotchWidth(): Int {
        val ctx = MyAccesibilityService.state.appContext
        if (ctx != null) {
            return Math.min(
                (NotchManager.notchHeight * notchScale).roundToInt(),
                Math.min(
                    AppPreferences.getInt(
                        ctx,
                        "notchWidth",
                        NotchManager.referenceWidth
                    ), NotchManager.readNotchHeight(ctx)
                )
            )
        } else {
            return (NotchManager.notchHeight * notchScale).roundToInt()
        }
    }

    // Linearly maps value from [oldMin, oldMax] onto [newMin, newMax].
    fun mapRange(value: Int, oldMin: Int, oldMax: Int, newMin: Int, newMax: Int): Int {
        // Equal bounds would divide by zero, so the result is newMax. Values are not clamped:
        // mapRange(5, 0, 10, 100, 200) is 150, and inputs outside the range extrapolate.
        if (oldMin == oldMax) return newMax
        val ratio = (value - oldMin.toFloat()) / (oldMax - oldMin.toFloat())
        return (ratio * (newMax - newMin.toFloat()) + newMin.toFloat()).roundToInt()
    }
}
