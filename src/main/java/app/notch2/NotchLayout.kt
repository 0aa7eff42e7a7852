/*
 * Tracks the display rotation and a landscape visibility mode, and uses them to size, position,
 * show or hide the notch overlay windows held by the accessibility service. setRotation writes the
 * shared rotation and visibilityMode fields. showOverlay compares those fields with lastRotation
 * and lastVisibilityMode, and on a change or a forced call it collapses the state, calls
 * refreshOverlay and then hides every panel. refreshOverlay reads preferences on the IO
 * dispatcher, chooses a width mode, and for each rotation and mode pair calls applyLayoutSize for
 * the cutout and island window and updateLayoutParams for the overlay window, before it restores
 * island state and views. Each stage catches its own exceptions, so a failing step silently ends
 * only that stage.
 */
package app.notch2

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.notch.NotificationIslandHandler
import app.notch.ScreenRecordNotifHandler
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import app.notch2.NotchWidthMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

object NotchLayout {
    /**
     * _0 and _180 count as portrait throughout this object, and _90 and _270 as landscape.
     */
    enum class Rotation { _0, _90, _180, _270 }
    enum class VisibilityMode { Hide, Fixed, Flexible }

    var rotation: Rotation = Rotation._0
    var visibilityMode: VisibilityMode = VisibilityMode.Hide

    /**
     * These stay null until the first refresh, so the first unforced showOverlay call with an
     * attached overlay always passes the change check.
     */
    var lastRotation: Rotation? = null
    var lastVisibilityMode: VisibilityMode? = null

    // last value of showOverlay's showingThroughFlexible, passed on when the notch is resized
    var overlayShown: Boolean = false

    /**
     * The lambda reads the current fields on each call: rotation _90 gives true under Flexible and
     * false under Fixed or Hide.
     */
    val orientationCheck: () -> Boolean = { rotation == Rotation._0 || rotation == Rotation._180 || visibilityMode == VisibilityMode.Flexible }

    /**
     * Takes the display rotation from the service context; landscapeEnabled (show notch in
     * landscape) and the fixed-notch setting choose the visibility mode.
     */
    fun setRotation(landscapeEnabled: Boolean) {
        // If the service context is null, the when falls through to else and rotation becomes _0.
        val ctx = MyAccesibilityService.serviceState.context
        rotation = when ((ctx?.getSystemService(Context.WINDOW_SERVICE) as? android.view.WindowManager)?.defaultDisplay?.rotation) {
            android.view.Surface.ROTATION_90 -> Rotation._90
            android.view.Surface.ROTATION_180 -> Rotation._180
            android.view.Surface.ROTATION_270 -> Rotation._270
            else -> Rotation._0
        }
        // The order of the cases matters: a false landscapeEnabled gives Hide even when the
        // fixed-notch preference is set, and Flexible is reached only when landscape is enabled
        // and that preference is off.
        visibilityMode = when {
            !landscapeEnabled -> VisibilityMode.Hide
            NotchPreferences.isShowFixedNotchInLandscape(ctx) -> VisibilityMode.Fixed
            else -> VisibilityMode.Flexible
        }
    }

    val isPortrait: Boolean get() = rotation == Rotation._0 || rotation == Rotation._180

    val isDefaultRotation: Boolean get() = rotation == Rotation._0

    /**
     * True under Fixed in any rotation, or in a portrait rotation under any mode; for example,
     * Hide at _270 gives false and Fixed at _270 gives true.
     */
    fun isRotationAllowed(): Boolean =
        !(visibilityMode == VisibilityMode.Flexible || visibilityMode == VisibilityMode.Hide) ||
        (rotation != Rotation._90 && rotation != Rotation._270)

    /**
     * Only the Fixed branches of refreshOverlay use this; the Hide and Flexible branches always
     * pass top-centre gravity.
     */
    val gravity: Int get() = when (rotation) {
        Rotation._90 -> Gravity.START
        Rotation._270 -> Gravity.END
        Rotation._180 -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        Rotation._0 -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
    }

    /**
     * Hide shows the notch only in portrait, Fixed shows it in landscape only when allowLandscape
     * is true, and Flexible always shows it.
     */
    fun isNotchVisible(allowLandscape: Boolean = false): Boolean = when (visibilityMode) {
        VisibilityMode.Hide -> when (rotation) {
            Rotation._90, Rotation._270 -> false
            else -> true
        }
        VisibilityMode.Fixed -> when (rotation) {
            Rotation._90, Rotation._270 -> allowLandscape
            else -> true
        }
        VisibilityMode.Flexible -> true
    }

    /**
     * Without force or showingThroughFlexible, the call returns early when rotation and mode match
     * the last refresh or the overlay is not attached; a change from _0 to _90 with the overlay
     * attached goes on to refresh.
     */
    suspend fun showOverlay(context: Context, force: Boolean = false, showingThroughFlexible: Boolean = false) {
        try {
            if (!force && !showingThroughFlexible &&
                ((lastRotation == rotation && lastVisibilityMode == visibilityMode) ||
                !MyAccesibilityService.isOverlayAttached())
            ) return

            // These are recorded before the refresh, so a refresh that fails still counts as done,
            // and the next unforced call with the same values returns early.
            lastRotation = rotation
            lastVisibilityMode = visibilityMode

            NotchStateStore.collapse()

            // Must be set before the refresh resizes, because applyLayoutSize passes it to
            // NotchController.applyState as hideOverlay.
            overlayShown = showingThroughFlexible
            refreshOverlay(context)
        } catch (ignored: Exception) {
            // A failure in the refresh stage returns here, so the panels below stay as they are.
            return
        }

        // All the hides share one catch, so a throwing hide skips every hide after it.
        try {
            MyAccesibilityService.expandedView()?.visibility = View.GONE
            PanelVisibilityController.hideMusicWalPanel()
            PanelVisibilityController.hideNotchCallPanel()
            PanelVisibilityController.hideNotchRlBodyPanel()
            PanelVisibilityController.hideNotchBodyPanel()
            PanelVisibilityController.hideSecondScreenPanel()
            PanelVisibilityController.hideTimePanel()
            PanelVisibilityController.hideNotificationContentPanel()
            PanelVisibilityController.hideFlexWrapperPanel()
            PanelVisibilityController.hideSmallWavePanel()
            PanelVisibilityController.hideNotchRlCallPanel()
            PanelVisibilityController.hideNotchBottomPanel()
            PanelVisibilityController.hideNotchLeftPanel()
            PanelVisibilityController.hideLlPanel()
            PanelVisibilityController.hideWalPanel()
            PanelVisibilityController.hideMainContentPanel()
            PanelVisibilityController.hideWeatherPanel()
            PanelVisibilityController.hideTeamNamePanel()
            PanelVisibilityController.hideSmallCallRlPanel()
            PanelVisibilityController.hideQuickResponsePanel()
            PanelVisibilityController.hideNotchRlPanel()
            PanelVisibilityController.hideNotificationFirstPanel()
            PanelVisibilityController.hideStandByPanel()
            PanelVisibilityController.hideOngoingPanel()
        } catch (ignored: Exception) {}
    }

    /**
     * Pending jobs are cancelled and the queue is cleared before the islands are reset, so nothing
     * queued can reshow an island after its reset; only the landscape Hide and Fixed branches call
     * this.
     */
    suspend fun resetIslandViews() {
        IslandAnimator.cancelPendingJobs()
        IslandAnimator.clearQueue()
        IslandAnimator.setCollapsed(true)
        IslandAnimator.resetMusicIsland()
        IslandAnimator.clearHandlers()
        IslandAnimator.resetCallIsland()
        IslandAnimator.resetChargingIsland()
        IslandAnimator.resetTimerIsland()
        IslandAnimator.resetNotificationIsland()
        IslandAnimator.resetRecordingIsland()
        IslandAnimator.resetNavigationIsland()
        IslandAnimator.resetScoreIsland()
        IslandAnimator.resetAlarmIsland()
        IslandAnimator.resetWeatherIsland()
    }

    suspend fun hideOverlay() {
        try {
            // INVISIBLE keeps the views' layout space, unlike the GONE used for the expanded view
            // in showOverlay.
            MyAccesibilityService.notchRootView()?.visibility = View.INVISIBLE
            MyAccesibilityService.setNotchVisibility(View.INVISIBLE)
        } catch (ignored: Exception) {}
    }

    suspend fun refreshOverlay(context: Context) {
        try {
            val notchStyle = withContext(Dispatchers.IO) { AppPreferences.getInt(context, "keyNotchStyle", 1) }
            // Notch style 2 defaults the y offset to -8 and any other style to 15; a stored
            // y_coordinate overrides either default.
            val defaultYCoord = if (notchStyle == 2) -8 else 15
            val yCoord = withContext(Dispatchers.IO) { AppPreferences.getInt(context, "y_coordinate", defaultYCoord) }
            val notchHeight = withContext(Dispatchers.IO) { NotchManager.readNotchHeight(context) }
            val onDemandOverlay = withContext(Dispatchers.IO) {
                NotchPreferences.isAutoSmallNotchExpand(MyAccesibilityService.serviceContext())
            }

            // Extra width needs both the preference and IslandAnimator allowing an island; if
            // either is false the original width is used.
            val useExtraWidth = onDemandOverlay && IslandAnimator.canShowIsland()
            val mode = if (useExtraWidth) NotchWidthMode.EXTRA_WIDTH else NotchWidthMode.ORIGINAL_WIDTH

            MyAccesibilityService.clipLayout()?.refreshFromDisplay()

            when (rotation) {
                Rotation._0, Rotation._180 -> {
                    when (visibilityMode) {
                        VisibilityMode.Hide -> {
                            applyLayoutSize(mode, notchHeight, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                            updateLayoutParams(true, yCoord)
                            awaitCompletion()
                        }
                        VisibilityMode.Fixed -> {
                            applyLayoutSize(mode, notchHeight, gravity)
                            // At _180 the offset is negated, so a stored 15 becomes -15, while _0
                            // keeps 15.
                            updateLayoutParams(true, yCoord * if (rotation == Rotation._180) -1 else 1)
                            if (rotation == Rotation._0)
                                ScreenRecordNotifHandler.applyOrientation(rotation)
                            awaitCompletion()
                        }
                        VisibilityMode.Flexible -> {
                            applyLayoutSize(mode, notchHeight, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                            updateLayoutParams(true, yCoord)
                        }
                    }

                    // only portrait layouts refresh the island contents here
                    BatteryNotchController.refreshNotch(context)
                    NotchStateStore.reloadState()

                    // Weather fetch and live-score start run only when the animation state is zero
                    // or above.
                    if (NotchController.animState >= 0) {
                        WeatherIslandManager.fetchWeather(context)
                        LiveScoreController.runAutoStart(context)
                    }
                }

                Rotation._90, Rotation._270 -> {
                    when (visibilityMode) {
                        VisibilityMode.Hide -> {
                            hideOverlay()
                            resetIslandViews()
                            updateLayoutParams(false, defaultYCoord)
                        }
                        VisibilityMode.Fixed -> {
                            // Landscape Fixed chooses extra width from the cutout position being 0
                            // instead of from IslandAnimator.canShowIsland.
                            val fixedMode = if (onDemandOverlay && MyAccesibilityService.cutoutPosition() == 0)
                                NotchWidthMode.EXTRA_WIDTH else NotchWidthMode.ORIGINAL_WIDTH
                            applyLayoutSize(fixedMode, notchHeight, gravity)
                            updateLayoutParams(false, defaultYCoord)
                            resetIslandViews()
                            // Each landscape rotation passes itself to applyOrientation.
                            if (rotation == Rotation._90) {
                                ScreenRecordNotifHandler.applyOrientation(rotation)
                            } else if (rotation == Rotation._270) {
                                ScreenRecordNotifHandler.applyOrientation(rotation)
                            }
                        }
                        VisibilityMode.Flexible -> {
                            applyLayoutSize(mode, notchHeight, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                            updateLayoutParams(false, defaultYCoord)
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        // This runs even when the layout block threw. State is restored when auto-hide is off or
        // animState is at least -1; for example, auto-hide on with animState -2 skips the restore.
        val notchCutout = withContext(Dispatchers.IO) { NotchPreferences.isAutoHideAtUnused(context) }
        if (!notchCutout || NotchController.animState >= -1) NotchStateStore.restoreState()

        if (NotificationIslandHandler.pendingKey != null) IslandAnimator.showMediaView()
        if (NotificationIslandHandler.lastKey != null) IslandAnimator.showAlbumView()
        // The time view is shown only when a screen-record notification key is present.
        if (ScreenRecordNotifHandler.notificationKey == null) return
        IslandAnimator.showTimeView()
    }

    /**
     * The width is 65% of the screen width on large screens (1080 gives 702). Otherwise it is
     * MATCH_PARENT when fullWidth is true, or the shorter screen side otherwise (1080 by 2400
     * gives 1080).
     */
    fun updateLayoutParams(fullWidth: Boolean, yOffset: Int) {
        try {
            val w = if (NotchManager.defaultConfig.isLargeScreen()) {
                (NotchManager.defaultConfig.screenWidth() * 0.65).roundToInt()
            } else if (fullWidth) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                NotchManager.defaultConfig.screenWidth().coerceAtMost(NotchManager.defaultConfig.screenHeight())
            }

            // The overlay window is always placed at top centre whatever the rotation; only its y
            // offset and width vary.
            MyAccesibilityService.overlayParams()?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            MyAccesibilityService.overlayParams()?.y = yOffset
            MyAccesibilityService.overlayParams()?.width = w
            MyAccesibilityService.windowManager()
                ?.updateViewLayout(MyAccesibilityService.overlayView(), MyAccesibilityService.overlayParams())
        } catch (e: Exception) {}
    }

    /**
     * Returns without changes when there is no island container; width and height both take size,
     * so the cutout is square.
     */
    suspend fun applyLayoutSize(widthMode: NotchWidthMode, size: Int, gravity: Int) {
        try {
            if (MyAccesibilityService.islandContainer() == null) return

            if (NotchController.animState >= 0)
                // applyState runs only when animState is zero or above, and it receives
                // overlayShown as set by the last showOverlay call.
                NotchController.applyState(widthMode, force = true, hideOverlay = overlayShown)

            val layoutParams = MyAccesibilityService.cutoutView()?.layoutParams
            layoutParams?.width = size
            layoutParams?.height = size
            // The cutout view and its background get the same params object, so they keep
            // identical sizes.
            MyAccesibilityService.cutoutView()?.layoutParams = layoutParams
            MyAccesibilityService.cutoutBackgroundView()?.layoutParams = layoutParams
            MyAccesibilityService.islandParams()?.gravity = gravity
            MyAccesibilityService.windowManager()
                ?.updateViewLayout(MyAccesibilityService.islandView(), MyAccesibilityService.islandParams())

            // The idle update starts only after the window update and only when a service context
            // exists.
            MyAccesibilityService.serviceContext()?.let { NotchController.startIdleUpdate(it) }
        } catch (e: Exception) {}
    }

    /**
     * Only delegates to IslandAnimator.pauseMusicIfIdle; only the portrait Hide and Fixed branches
     * call it, not Flexible.
     */
    suspend fun awaitCompletion() {
        IslandAnimator.pauseMusicIfIdle()
    }
}
