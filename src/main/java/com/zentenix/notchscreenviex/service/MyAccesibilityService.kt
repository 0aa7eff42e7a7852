package com.zentenix.notchscreenviex.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Path
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.adapters.AppAdapter
import app.adapters.QuickSettingsAdapter
import app.callnotify.NotchRouter
import app.gesture.SwipeGestures
import app.recorder.GestureTouchListener
import app.notch2.AccessibilityState
import app.notch2.CallSessionManager
import app.notch2.IslandPrefs
import app.notch2.LiveScoreController
import app.notch2.NotchAnimator
import app.notch2.NotchLayoutHolder
import app.notch2.NotchManager
import app.notch2.NotificationPanel
import app.notch2.OverlayResetter
import app.notch2.PanelVisibilityController
import app.notch2.QuickSettingsManager
import app.notch2.StandByClockController
import app.notch2.collapseAnimation
import app.notch2.stateRefresh
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.customviews.CircularProgressView
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customviews.GradientBorderAnimation
import com.zentenix.notchscreenviex.customviews.RoundedClipLayout
import com.zentenix.notchscreenviex.customviews.VoiceWaveformView
import com.zentenix.notchscreenviex.receiver.HourlyCheckWorker
import com.zentenix.notchscreenviex.serviceutils.DynamicNotificationUtil
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.service.StartupCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import watcher.ServiceWatcher

/**
 * The accessibility service that draws the island over the notch.
 *
 * On connect it runs the set-up pieces (torch, quick settings, media session, service info), hooks
 * the system broadcasts up to the pieces that handle them, inflates the two overlay layouts and
 * attaches them as accessibility-overlay windows. Everything the rest of the app reads about the
 * overlay sits in [ServiceState], the type of the companion object.
 */
class MyAccesibilityService : AccessibilityService() {

    // Main-thread scope for the pieces; cancelled in onDestroy.
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal val configChangeReceiver = ConfigChangeReceiver(this)
    internal val screenStateReceiver = ScreenStateReceiver()

    // Battery, volume, ringer mode, Bluetooth and package broadcasts, each handed to the piece that shows it on the island.
    internal val systemEventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED ->
                    serviceScope.launch { BatteryLevelUpdater(intent, context).run() }
                ACTION_VOLUME_CHANGED ->
                    serviceScope.launch { VolumeProgressUpdater(this@MyAccesibilityService).run() }
                // The sticky broadcast that comes on registering repeats the mode StartupCoroutine
                // stored (CallOverlayController.state), so only a new mode shows its alert.
                android.media.AudioManager.RINGER_MODE_CHANGED_ACTION -> {
                    val mode = intent.getIntExtra(android.media.AudioManager.EXTRA_RINGER_MODE, -1)
                    val name = listOf("Silent", "Vibrate", "Ring").getOrNull(mode)
                    if (name != null && mode != app.notch2.CallOverlayController.state) {
                        app.notch2.CallOverlayController.state = mode
                        // Each mode's alert shows only while its switch on the live alerts screen is on.
                        val alertOn = when (mode) {
                            0 -> NotchPreferences.isSilentAlertEnabled(context)
                            1 -> NotchPreferences.isVibrateAlertEnabled(context)
                            else -> NotchPreferences.isRingAlertEnabled(context)
                        }
                        if (alertOn) serviceScope.launch { app.notch2.autoHideCoroutine(context, name) }
                    }
                }
                // Plugging in starts the small charging animation when its setting is on; unplugging ends it.
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED ->
                    serviceScope.launch { app.notch2.BatteryNotchController.refreshNotch(context, intent.action == Intent.ACTION_POWER_CONNECTED) }
                Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED ->
                    serviceScope.launch { InstallAppCoroutine(context, intent.data?.schemeSpecificPart).run() }
                android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED ->
                    intent.getParcelableExtra<android.bluetooth.BluetoothDevice>(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)
                        ?.takeIf { NotchPreferences.isShowBluetooth(context) }
                        ?.let { device -> serviceScope.launch { app.notch2.deviceConnectCoroutine(context, device) } }
            }
        }
    }

    // Package of the window last reported in front, set by processPackage.
    private var foregroundPackage: String? = null

    // While set, window changes are only queued in pendingText; delayedResetCoroutine clears it.
    private var recheckFlag = false
    private var pendingText: String? = null
    private var lastEventTime = 0L

    /** Follows the notification-access setting; set by StartupCoroutine, stopped in tearDown. */
    var serviceWatcher: ServiceWatcher? = null

    // A downward swipe on the small notch pulls the status bar down from the top edge at that x.
    private val notchSwipe = SwipeGestures(object : SwipeGestures.SwipeListener {
        override fun onMove(x1: Float, y1: Float, x2: Float, y2: Float) {
            updateSwipeOffset(x1, resources.displayMetrics.heightPixels / 2)
        }
    })

    override fun onServiceConnected() {
        super.onServiceConnected()
        service = this
        context = applicationContext
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        orientation = windowManager?.defaultDisplay?.rotation ?: 0
        scheduleWork(applicationContext)
        // The island is on: the "activate the island" reminder stops and is not scheduled again.
        DynamicNotificationUtil.cancelWork(applicationContext)
        // The set-up reads cameras and preferences, so it starts off the main thread; the steps
        // that touch views switch to Main themselves.
        serviceScope.launch(Dispatchers.Default) {
            ServiceSetupCoroutine(this@MyAccesibilityService).run()
        }
    }

    /**
     * The connect sequence: StartupCoroutine (service set-up through serviceStartupTask, both
     * layouts inflated and attached through attachNotchWindows, the small views bound, the
     * receivers registered), then the first layout for the current rotation and the weather fetch.
     */
    suspend fun setupService() {
        // StartupCoroutine does its view and holder work on the caller's thread.
        withContext(Dispatchers.Main) {
            StartupCoroutine(this@MyAccesibilityService).run()
            // Stand-by clock and swipe controls, once the windows hold the island views.
            overlayView?.post { app.notch2.bindIslandControls(this@MyAccesibilityService) }
        }
        withContext(Dispatchers.Main) {
            OverlayReloadTask(this@MyAccesibilityService)
        }
        showOverlayCoroutine()
    }

    /** Notch width and height for [config], as NotchManager stores them for that screen. */
    fun calculateNotchSize(config: NotchManager.DeviceConfig): Pair<Int, Int> =
        Pair(NotchManager.updateNotchWidth(this, config), NotchManager.updateNotchHeight(this, config))

    /**
     * Adds the notch window ([overlayView], [width] wide, at the top centre) and the expanded
     * island window ([islandView], as wide as the screen in [config]) to the window manager. A
     * failed addView is tried again after 200 ms for as long as [retry] returns true.
     */
    suspend fun attachNotchWindows(
        config: NotchManager.DeviceConfig,
        width: Int,
        height: Int,
        retry: () -> Boolean,
    ) {
        val wm = windowManager ?: return
        val flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        overlayParams = overlayWindowParams(width, WindowManager.LayoutParams.WRAP_CONTENT, flags)
        islandParams = overlayWindowParams(
            if (config.width > 0) config.width else WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        )
        overlayView?.minimumHeight = height
        for ((view, params) in listOf(overlayView to overlayParams, islandView to islandParams)) {
            if (view == null || params == null) continue
            while (true) {
                try {
                    withContext(Dispatchers.Main) { wm.addView(view, params) }
                    break
                } catch (e: Exception) {
                    if (!retry()) break
                    delay(200)
                }
            }
        }
    }

    private fun overlayWindowParams(width: Int, height: Int, flags: Int) =
        WindowManager.LayoutParams(
            width, height,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            flags,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val pkg = event.packageName?.toString() ?: return
        // Bursts of window changes: the first is handled now, the last of the rest once the delay
        // has passed.
        if (recheckFlag) {
            writePendingText(pkg)
            return
        }
        setRecheckFlag(true)
        serviceScope.launch {
            ProcessPackageCoroutine(pkg, this@MyAccesibilityService).run()
            delayedResetCoroutine(RECHECK_DELAY_MS)
        }
    }

    /**
     * Records [packageName] as the app in front. In an app chosen on the hide-the-island screen, or
     * in a game with the small notch set to hide in game mode, the panel is hidden; any other app
     * brings a hidden panel back.
     */
    suspend fun processPackage(packageName: String) {
        foregroundPackage = packageName
        // An app chosen on the hide-the-island screen hides the panel as a game does.
        val hiddenHere = app.notch2.AppRepository.isOnList(applicationContext, app.notch2.AppRepository.BlockType.HIDE_NOTCH, packageName)
        if (hiddenHere || isGameInForeground() && AppSettings.isSmallNotchHiddenInGameMode(applicationContext)) {
            if (overlayVisibility != View.INVISIBLE) hidePanelCoroutine(true)
        } else {
            showPanelCoroutine(false)
        }
    }

    fun recordEventTime(time: Long) {
        lastEventTime = time
    }

    fun setRecheckFlag(flag: Boolean) {
        recheckFlag = flag
    }

    fun readPendingText(): String? = pendingText

    fun writePendingText(text: String?) {
        pendingText = text
    }

    /** True when the app in front is one of [apps]. */
    fun isForegroundAppIn(apps: Collection<String>?): Boolean =
        foregroundPackage != null && apps?.contains(foregroundPackage) == true

    /**
     * Moves the notch window down to [targetY] after [delayMore] ms (below an in-call screen) and
     * calls [onDone] [delayTop] ms later.
     */
    fun showDelayed(targetY: Float, delayMore: Long, delayTop: Long, onDone: () -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            try {
                overlayParams?.y = targetY.toInt()
                windowManager?.updateViewLayout(overlayView, overlayParams)
                overlayView?.visibility = View.VISIBLE
                overlayVisibility = View.VISIBLE
            } catch (_: Exception) {
            }
            handler.postDelayed(onDone, delayTop)
        }, delayMore)
    }

    /**
     * Brings the notch window back after a call is answered. Returns false when no window is
     * attached, so the caller updates the call UI instead. [mode] is the overlay mode the caller
     * read from its settings.
     */
    fun openOverlay(mode: Int): Boolean {
        val view = overlayView?.takeIf { it.isAttachedToWindow } ?: return false
        view.visibility = View.VISIBLE
        overlayVisibility = View.VISIBLE
        return true
    }

    /** Swipes the screen top down at [x] over [height] px, as the finger moved on the island. */
    fun updateSwipeOffset(x: Float, height: Int) {
        if (height <= 0) return
        val path = Path().apply {
            moveTo(x, 0f)
            lineTo(x, height.toFloat())
        }
        val gesture = GestureDescription.Builder()
            .addStroke(GestureDescription.StrokeDescription(path, 0, SWIPE_DURATION_MS))
            .build()
        dispatchGesture(gesture, GestureCallback(), null)
    }

    fun handleSwipe(x: Float, height: Int) = updateSwipeOffset(x, height)

    // A tap on the small notch opens the quick panel, or what the tap-action switches give the
    // half it lands on; a long press has no action of its own there.
    private val notchTap by lazy {
        object : GestureTouchListener(this@MyAccesibilityService) {
            override fun onSingleTap(e: MotionEvent?) {
                val leftHalf = (e?.x ?: 0f) < (holder.getMainView()?.width ?: 0) / 2f
                serviceScope.launch { onNotchHalfPressed(leftHalf) }
            }

            override fun onLongPressed(e: MotionEvent) {}
        }
    }

    /** Touch on the small notch: a downward swipe opens the status bar, a tap what onNotchHalfPressed opens. */
    fun onNotchTouch(context: Context?, v: View, event: MotionEvent): Boolean =
        notchSwipe.onTouch(v, event) or notchTap.onTouch(v, event)

    /**
     * The main notch was tapped: with the quick control switched on (and, on the lock screen, allowed
     * there), the quick panel opens alone with its settings, favourite apps and contacts read again,
     * and collapses after the expanded pop-up duration.
     */
    suspend fun onNotchPressed() {
        // A tap ends the welcome and the Ask AI panel, with the quick control on or off.
        PanelVisibilityController.hideNotchLPanel()
        if (NotchLayoutHolder.titleVisibility == View.VISIBLE) {
            NotchAnimator.collapseAnimation()
            PanelVisibilityController.hideScoreHelperPanel(true)
        }
        if (!NotchPreferences.isDefaultQuickControl(applicationContext)) return
        if (NotchRouter.isKeyguardLocked(applicationContext) && !darkModeStateCheck()) return
        stateRefresh(applicationContext)
        QuickSettingsManager.refreshSettings(serviceScope, applicationContext)
        StandByClockController.showStandByButton(islandView, applicationContext)
        PanelVisibilityController.hidePanels()
        PanelVisibilityController.showOverlayRoot()
        CallSessionManager.startNotchTimer()
    }

    /**
     * A tap on one half of the small notch: with the quick settings and notifications switch on,
     * the left half opens the quick panel and the right the newest notification; with the weather
     * and volume switch on, the left half opens the weather panel and the right the quick panel
     * with its volume bar; with neither, either half opens the quick panel.
     */
    suspend fun onNotchHalfPressed(leftHalf: Boolean) = when {
        NotchPreferences.isQuickAndNotificationPartitionEnabled(applicationContext) -> if (leftHalf) onNotchPressed() else onNotifPressed()
        NotchPreferences.isWeatherAndVolumePartitionEnabled(applicationContext) && leftHalf -> {
            PanelVisibilityController.hidePanels()
            PanelVisibilityController.hideRootOverlay()
            PanelVisibilityController.showMainContentPanel()
            CallSessionManager.startNotchTimer()
        }
        else -> onNotchPressed()
    }

    /** The second (notification) notch was tapped: the newest notification opens on the island; with none left, nothing opens. */
    suspend fun onNotifPressed() {
        if (notificationList.isNullOrEmpty()) return
        CallSessionManager.showNotificationNotch()
    }

    /** The third (music) notch was tapped: the music panel opens and closes after the pop-up duration. */
    fun onMusicPressed() {
        PanelVisibilityController.showTeamNamePanelWithService()
        CallSessionManager.startNotchTimer()
    }

    /** The small alarm view was tapped: the alarm panel opens. */
    fun onAlarmPressed() {
        NotchLayoutHolder.alarmTitle?.text = alarmTime?.text
        PanelVisibilityController.showNotchBottomPanel()
    }

    /** The live-score model is bound after the remote config arrived: the score island starts. */
    suspend fun onLiveScoreReady() {
        LiveScoreController.runAutoStart(applicationContext)
    }

    /** Runs once, 3 s after start-up: the saved notch style, position and width are applied again. */
    fun refreshAfterStartup() {
        serviceScope.launch { IslandPrefs.refreshIsland(applicationContext) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientation = windowManager?.defaultDisplay?.rotation ?: orientation
    }

    override fun onInterrupt() {}

    override fun onUnbind(intent: Intent?): Boolean {
        tearDown()
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        tearDown()
        serviceScope.cancel()
        super.onDestroy()
    }

    // Unregisters the receivers and removes the windows; safe to run twice.
    private fun tearDown() {
        serviceWatcher?.stop()
        serviceWatcher = null
        for (receiver in listOf(configChangeReceiver, screenStateReceiver, systemEventsReceiver)) {
            try {
                unregisterReceiver(receiver)
            } catch (_: Exception) {
            }
        }
        if (service === this) {
            OverlayResetter.resetOverlay()
            service = null
        }
    }

    /**
     * The state the app shares with the service: its context, the overlay windows and views, and
     * the visibility codes (View.VISIBLE 0, INVISIBLE 4, GONE 8) the island pieces keep for them.
     * Callers reach it as MyAccesibilityService (the companion), or through [Companion.holder],
     * [Companion.serviceState], [Companion.state] and the other companion names.
     */
    abstract class ServiceState {

        // ---- Service and context -------------------------------------------------------------

        /** The connected service; null before onServiceConnected and after onUnbind. */
        @JvmField var service: MyAccesibilityService? = null

        /** Application context; set on connect, or by a screen through [initialize]. */
        @JvmField var context: Context? = null

        fun getContext(): Context? = context
        fun context(): Context? = context

        @get:JvmName("appContextValue")
        val appContext: Context? get() = context
        fun appContext(): Context? = context
        fun getAppContext(): Context? = context

        @get:JvmName("serviceContextValue")
        val serviceContext: Context? get() = context
        fun serviceContext(): Context? = context
        fun getServiceContext(): Context? = context
        fun serviceState(): Context? = context
        fun currentService(): Context? = service

        /** Lets a settings screen read preferences through this state while the service is off. */
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        fun isRunning(): Boolean = service != null
        fun isConnected(): Boolean = isRunning()

        fun getInstance(): MyAccesibilityService? = service
        fun getServiceInstance(): MyAccesibilityService? = service

        /** Root of the window in front, from the connected service. */
        fun activeNode(): AccessibilityNodeInfo? = service?.rootInActiveWindow

        /** Package last installed or replaced, as InstallAppCoroutine reports it. */
        @JvmField var lastInstalledPackage: String? = null

        // ---- Hourly check --------------------------------------------------------------------

        /** Schedules [HourlyCheckWorker] every hour; an already scheduled run is kept. */
        fun scheduleWork(context: Context) {
            val request = PeriodicWorkRequestBuilder<HourlyCheckWorker>(1, TimeUnit.HOURS).build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(HOURLY_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        /** Runs the hourly purchase sync on the connected service. */
        fun performHourlyCheck() {
            val s = service ?: return
            s.serviceScope.launch(Dispatchers.IO) { s.hourlyWorkCoroutine() }
        }

        // ---- Foreground app ------------------------------------------------------------------

        fun isGameInForeground(): Boolean {
            val pkg = service?.foregroundPackage ?: return false
            return NotchPreferences.isGameApp(context, pkg)
        }

        // ---- Windows -------------------------------------------------------------------------

        @JvmField var windowManager: WindowManager? = null
        fun windowManager(): WindowManager? = windowManager

        /** The notch window and its layout params. */
        @JvmField var overlayView: View? = null
        @JvmField var overlayParams: WindowManager.LayoutParams? = null
        fun overlayView(): View? = overlayView
        fun getOverlayView(): View? = overlayView
        fun overlayParams(): WindowManager.LayoutParams? = overlayParams
        fun isOverlayAttached(): Boolean = overlayView?.isAttachedToWindow == true

        /** Visibility of the notch window; INVISIBLE while the panel is hidden for a game. */
        @JvmField var overlayVisibility = View.VISIBLE

        /** Set while the panel is hidden for a game and waits to be restored. */
        @JvmField var overlayPending = false

        @JvmField var overlayRoot: ViewGroup? = null
        fun overlayRoot(): ViewGroup? = overlayRoot
        fun getOverlayRoot(): ViewGroup? = overlayRoot

        @JvmField var rootView: View? = null
        fun getRootView(): View? = rootView

        /** The expanded island window (the second window) and its layout params. */
        @JvmField var islandView: View? = null
        @JvmField var islandParams: WindowManager.LayoutParams? = null
        fun islandView(): View? = islandView
        fun islandParams(): WindowManager.LayoutParams? = islandParams
        var secondaryView: View?
            get() = islandView
            set(value) {
                islandView = value
            }
        fun secondaryView(): View? = islandView

        @JvmField var islandVisibility = View.GONE
        fun setIslandVisibility(visibility: Int) {
            islandVisibility = visibility
        }
        fun setSecondaryVisibility(visibility: Int) = setIslandVisibility(visibility)

        /** A third window, removed with the others by OverlayResetter. */
        @JvmField var tertiaryView: View? = null

        @JvmField var primaryOverlayView: View? = null
        @JvmField var primaryOverlayVisibility = View.GONE
        @JvmField var secondaryOverlayView: View? = null
        @JvmField var secondaryOverlayVisibility = View.GONE
        fun getPrimaryOverlayView(): View? = primaryOverlayView
        fun getPrimaryOverlayVisibility(): Int = primaryOverlayVisibility
        fun setPrimaryOverlayVisibility(visibility: Int) {
            primaryOverlayVisibility = visibility
        }
        fun getSecondaryOverlayView(): View? = secondaryOverlayView
        fun getSecondaryOverlayVisibility(): Int = secondaryOverlayVisibility
        fun setSecondaryOverlayVisibility(visibility: Int) {
            secondaryOverlayVisibility = visibility
        }

        /** Display rotation when the windows were attached or the configuration last changed. */
        @JvmField var orientation = 0

        @JvmField var isSuppressed = false

        // ---- Notch layout --------------------------------------------------------------------

        @JvmField var notchView: View? = null
        fun getNotchView(): View? = notchView
        @JvmField var notchVisibility = View.GONE
        fun setNotchVisibility(visibility: Int) {
            notchVisibility = visibility
        }

        @JvmField var notchContainer: RoundedClipLayout? = null
        fun notchContainer(): RoundedClipLayout? = notchContainer
        @JvmField var leftContainer: RelativeLayout? = null
        fun leftContainer(): RelativeLayout? = leftContainer
        @JvmField var rightContainer: RelativeLayout? = null
        fun rightContainer(): RelativeLayout? = rightContainer

        @JvmField var clipLayout: RoundedClipLayout? = null
        fun clipLayout(): RoundedClipLayout? = clipLayout
        fun getClipLayout(): RoundedClipLayout? = clipLayout
        fun getRoundedClipLayout(): RoundedClipLayout? = clipLayout

        @JvmField var mainLayout: FlexibleRelativeLayout? = null
        fun getMainLayout(): FlexibleRelativeLayout? = mainLayout
        @JvmField var rootLayout: View? = null
        fun getRootLayout(): View? = rootLayout
        @JvmField var borderAnimation: GradientBorderAnimation? = null
        fun getBorderAnimation(): GradientBorderAnimation? = borderAnimation

        @JvmField var cutoutView: View? = null
        fun cutoutView(): View? = cutoutView
        @JvmField var cutoutBackgroundView: View? = null
        fun cutoutBackgroundView(): View? = cutoutBackgroundView
        @JvmField var cutoutPosition = 0
        fun cutoutPosition(): Int = cutoutPosition
        @JvmField var islandContainer: View? = null
        fun islandContainer(): View? = islandContainer
        @JvmField var expandedView: View? = null
        fun expandedView(): View? = expandedView
        @JvmField var notchRootView: View? = null
        fun notchRootView(): View? = notchRootView

        @JvmField var notchShape = 0
        fun getNotchShape(): Int = notchShape
        // A visibility code, like the others here: VISIBLE (0) keeps the voice recorder off the island.
        @JvmField var notchMode = View.GONE
        fun getNotchMode(): Int = notchMode
        @JvmField var serviceMode = 0
        fun getServiceMode(): Int = serviceMode
        @JvmField var connectionState = 0
        @JvmField var activeMode = 0

        // ---- Notifications -------------------------------------------------------------------

        @JvmField var notifications: MutableList<NotificationData>? = null
        @get:JvmName("notificationListValue")
        val notificationList: MutableList<NotificationData>? get() = notifications
        fun getNotificationList(): MutableList<NotificationData>? = notifications
        fun updateNotificationList(list: MutableList<NotificationData>?) {
            notifications = list
        }

        @JvmField var pendingNotifications: MutableList<NotificationData>? = null
        fun pendingItems(): MutableList<NotificationData>? = pendingNotifications
        @JvmField var pendingCount = 0
        fun getPendingCount(): Int = pendingCount
        // The expanded island's visibility code, read under this name too: not VISIBLE (0), the
        // download island and the idle image show on the collapsed island.
        fun activeCount(): Int = islandVisibility
        fun getActiveCount(): Int = islandVisibility
        @JvmField var activeItems: List<Any?>? = null
        @JvmField var mediaItems: List<Any?>? = null

        @JvmField var notificationAdapter: NotificationPanel.NotificationAdapter? = null
        fun getNotificationAdapter(): NotificationPanel.NotificationAdapter? = notificationAdapter
        @JvmField var quickSettingsAdapter: QuickSettingsAdapter? = null
        @JvmField var appAdapter: AppAdapter? = null
        @JvmField var pagerController: AccessibilityState.PagerController? = null
        fun getPagerController(): AccessibilityState.PagerController? = pagerController
        @JvmField var pagerHost: View? = null
        fun getPagerHost(): View? = pagerHost
        fun isPagerEnabled(): Boolean = pagerController != null

        // ---- Island views and their visibility codes -----------------------------------------

        @JvmField var mainView: View? = null
        fun mainView(): View? = mainView
        @JvmField var mainState = View.GONE
        @JvmField var mainRoot: View? = null
        @JvmField var panelView: View? = null
        fun panelView(): View? = panelView
        @JvmField var panelState = View.GONE
        @JvmField var topView: View? = null
        @JvmField var topState = View.GONE
        @JvmField var bottomView: View? = null
        @JvmField var bottomState = View.GONE
        @JvmField var sideView: View? = null
        @JvmField var sideState = View.GONE
        @JvmField var callView: View? = null
        @JvmField var callState = View.GONE
        @JvmField var imageView: View? = null
        @JvmField var imageState = View.GONE
        @JvmField var hintView: View? = null
        @JvmField var hintState = View.GONE
        @JvmField var noticeView: FlexibleRelativeLayout? = null
        @JvmField var noticeState = View.GONE
        @JvmField var alertView: View? = null
        @JvmField var alertState = View.GONE
        @JvmField var bannerView: View? = null
        @JvmField var bannerState = View.GONE
        @JvmField var dataView: View? = null
        @JvmField var dataState = View.GONE
        @JvmField var badgeView: View? = null
        @JvmField var badgeState = View.GONE
        @JvmField var footView: View? = null
        @JvmField var footState = View.GONE
        @JvmField var infoView: View? = null
        @JvmField var infoState = View.GONE
        @JvmField var chipView: View? = null
        @JvmField var chipState = View.GONE
        @JvmField var thumbView: View? = null
        @JvmField var leftCardView: View? = null
        @JvmField var rightCardView: View? = null
        @JvmField var primaryState = View.GONE
        @JvmField var secondaryState = View.GONE

        @JvmField var lottieView: LottieAnimationView? = null
        @JvmField var lottieVisibility = View.GONE
        fun setLottieVisibility(visibility: Int) {
            lottieVisibility = visibility
        }
        @JvmField var notchImage: View? = null
        @JvmField var countView: TextView? = null
        @JvmField var countFlag = View.GONE
        fun setCountVisibility(visibility: Int) {
            countFlag = visibility
        }
        @JvmField var iconContainer: View? = null
        @JvmField var iconFlag = View.GONE
        fun setIconVisibility(visibility: Int) {
            iconFlag = visibility
        }
        @JvmField var notifIcon: ImageView? = null
        @JvmField var notifFlag = View.GONE
        @JvmField var notchFlag = View.GONE
        @JvmField var resetFlag = View.GONE
        @JvmField var flagA = View.GONE
        @JvmField var flagB = View.GONE
        @JvmField var flagC = View.GONE
        @JvmField var flagD = View.GONE
        @JvmField var flagE = View.GONE
        @JvmField var flagF = View.GONE
        @JvmField var flagG = View.GONE
        @JvmField var flagH = View.GONE
        @JvmField var flagI = View.GONE
        @JvmField var flagJ = View.GONE

        // Visibility of each small island view; checked against 0 (VISIBLE) before collapsing.
        @JvmField var notchViewVisibility = View.GONE
        @JvmField var batteryViewVisibility = View.GONE
        @JvmField var chargingViewVisibility = View.GONE
        @JvmField var musicViewVisibility = View.GONE
        @JvmField var notificationViewVisibility = View.GONE
        @JvmField var callViewVisibility = View.GONE
        @JvmField var timerViewVisibility = View.GONE
        @JvmField var alarmViewVisibility = View.GONE
        @JvmField var weatherViewVisibility = View.GONE
        @JvmField var stopwatchViewVisibility = View.GONE
        @JvmField var mapViewVisibility = View.GONE
        @JvmField var shortcutViewVisibility = View.GONE
        @JvmField var expandedViewVisibility = View.GONE
        @JvmField var miniViewVisibility = View.GONE
        @JvmField var mainViewVisibility = View.GONE
        @JvmField var smallViewVisibility = View.GONE
        @JvmField var statusViewVisibility = View.GONE
        @JvmField var recorderViewVisibility = View.GONE
        @JvmField var navigationViewVisibility = View.GONE
        @JvmField var hotspotViewVisibility = View.GONE
        fun getNotchViewVisibility(): Int = notchViewVisibility
        fun getBatteryViewVisibility(): Int = batteryViewVisibility
        // The voice recorder's island view (chipView), which hideBatteryView hides.
        fun batteryViewVisibility(): Int = chipState
        fun getChargeViewVisibility(): Int = chargingViewVisibility
        fun chargingViewVisibility(): Int = chargingViewVisibility
        fun getMusicViewVisibility(): Int = musicViewVisibility
        fun musicViewVisibility(): Int = musicViewVisibility
        fun getNotifViewVisibility(): Int = notificationViewVisibility
        fun notificationViewVisibility(): Int = notificationViewVisibility
        fun getCallViewVisibility(): Int = callViewVisibility
        fun callViewVisibility(): Int = callViewVisibility
        fun getTimerViewVisibility(): Int = timerViewVisibility
        fun timerViewVisibility(): Int = timerViewVisibility
        fun getAlarmViewVisibility(): Int = alarmViewVisibility
        fun alarmViewVisibility(): Int = alarmViewVisibility
        fun getWeatherViewVisibility(): Int = weatherViewVisibility
        fun getStopwatchViewVisibility(): Int = stopwatchViewVisibility
        fun getMapViewVisibility(): Int = mapViewVisibility
        fun getShortcutViewVisibility(): Int = shortcutViewVisibility
        fun getExpandedViewVisibility(): Int = expandedViewVisibility
        fun expandedViewVisibility(): Int = expandedViewVisibility
        fun getMiniViewVisibility(): Int = miniViewVisibility
        fun getMainViewVisibility(): Int = mainViewVisibility
        fun recorderViewVisibility(): Int = recorderViewVisibility
        fun navigationViewVisibility(): Int = navigationViewVisibility
        fun hotspotViewVisibility(): Int = hotspotViewVisibility

        // Codes the battery notch checks before it is shown.
        @JvmField var islandWidth = View.GONE
        @JvmField var islandHeight = View.GONE
        @JvmField var islandX = View.GONE
        @JvmField var islandY = View.GONE
        @JvmField var expandedWidth = View.GONE
        @JvmField var expandedHeight = View.GONE
        @JvmField var screenWidth = View.GONE
        @JvmField var screenHeight = View.GONE
        @JvmField var cornerRadius = View.GONE
        @JvmField var statusBarHeight = View.GONE
        fun islandWidth(): Int = islandWidth
        fun islandHeight(): Int = islandHeight
        fun islandX(): Int = islandX
        fun islandY(): Int = islandY
        fun expandedWidth(): Int = expandedWidth
        fun expandedHeight(): Int = expandedHeight
        fun screenWidth(): Int = screenWidth
        fun screenHeight(): Int = screenHeight
        fun cornerRadius(): Int = cornerRadius
        fun statusBarHeight(): Int = statusBarHeight

        // Codes of the media views, checked before the artwork is loaded.
        @JvmField var titleNodes = View.GONE
        @JvmField var textNodes = View.GONE
        @JvmField var buttonNodes = View.GONE
        @JvmField var iconNodes = View.GONE
        @JvmField var progressNodes = View.GONE
        @JvmField var timeNodes = View.GONE
        @JvmField var actionNodes = View.GONE
        @JvmField var statusNodes = View.GONE
        @JvmField var detailNodes = View.GONE
        @JvmField var positionNodes = View.GONE
        @JvmField var stateCount = View.GONE
        fun titleNodes(): Int = titleNodes
        fun textNodes(): Int = textNodes
        fun buttonNodes(): Int = buttonNodes
        fun iconNodes(): Int = iconNodes
        fun progressNodes(): Int = progressNodes
        fun timeNodes(): Int = timeNodes
        fun actionNodes(): Int = actionNodes
        fun statusNodes(): Int = statusNodes
        fun detailNodes(): Int = detailNodes
        fun positionNodes(): Int = positionNodes
        fun stateCount(): Int = stateCount

        // Codes of the count and status notches in single- and multi-notch mode.
        @JvmField var count = View.GONE
        @JvmField var status = View.GONE
        @JvmField var callCount = View.GONE
        @JvmField var musicCount = View.GONE
        @JvmField var searchCount = View.GONE
        @JvmField var timerCount = View.GONE
        @JvmField var alarmCount = View.GONE
        @JvmField var weatherCount = View.GONE
        @JvmField var liveCount = View.GONE
        @JvmField var smallCount = View.GONE

        @JvmField var stateCode = View.GONE
        fun getStateCode(): Int = stateCode
        @JvmField var phase = View.GONE
        fun getPhase(): Int = phase
        fun getCallState(): Int = callState

        // Visibility codes the download / upload island checks: any of them VISIBLE (0) keeps it hidden.
        @JvmField var status1 = View.GONE
        @JvmField var status2 = View.GONE
        @JvmField var status3 = View.GONE
        @JvmField var status4 = View.GONE
        @JvmField var status5 = View.GONE
        @JvmField var status6 = View.GONE
        fun isStatus1(): Int = status1
        fun isStatus2(): Int = status2
        fun isStatus3(): Int = status3
        fun isStatus4(): Int = status4
        fun isStatus5(): Int = status5
        fun isStatus6(): Int = status6

        @JvmField var firstSetupCheck = false
        fun setFirstSetupCheck(value: Boolean) {
            firstSetupCheck = value
        }
        @JvmField var islandReset = false
        fun setIslandReset(value: Boolean) {
            islandReset = value
        }

        // ---- Views the island pieces fill in ---------------------------------------------

        @JvmField var musicIcon: ImageView? = null
        fun musicIcon(): ImageView? = musicIcon
        @JvmField var musicIconSmall: ImageView? = null
        fun musicIconSmall(): ImageView? = musicIconSmall
        @JvmField var albumArtView: ImageView? = null
        // The album art goes to the collapsed island's music icons, the only views bound for it.
        fun albumArtView(): ImageView? = albumArtView ?: musicIcon
        @JvmField var albumArtCircleView: ImageView? = null
        fun albumArtCircleView(): ImageView? = albumArtCircleView ?: musicIconSmall
        @JvmField var tintAnimationView: LottieAnimationView? = null
        fun tintAnimationView(): LottieAnimationView? = tintAnimationView
        @JvmField var artImage: ImageView? = null
        fun getArtImage(): ImageView? = artImage
        @JvmField var rotationView: View? = null
        fun getRotationView(): View? = rotationView
        @JvmField var secondaryIcon: View? = null
        fun getSecondaryIcon(): View? = secondaryIcon
        @JvmField var thirdIcon: View? = null
        fun getThirdIcon(): View? = thirdIcon
        @JvmField var shareIcon: ImageView? = null
        fun getShareIcon(): ImageView? = shareIcon
        @JvmField var spinnerView: CircularProgressView? = null
        fun getSpinnerView(): CircularProgressView? = spinnerView
        @JvmField var overlayImage: View? = null

        @JvmField var avatarContainer: View? = null
        fun avatarContainer(): View? = avatarContainer
        @JvmField var avatarCard: CardView? = null
        fun avatarCard(): CardView? = avatarCard
        @JvmField var firstIconContainer: View? = null
        fun firstIconContainer(): View? = firstIconContainer
        @JvmField var firstIconView: View? = null
        fun firstIconView(): View? = firstIconView
        @JvmField var secondIconContainer: View? = null
        fun secondIconContainer(): View? = secondIconContainer
        @JvmField var secondIconView: View? = null
        fun secondIconView(): View? = secondIconView
        @JvmField var thirdIconContainer: View? = null
        fun thirdIconContainer(): View? = thirdIconContainer
        @JvmField var thirdIconView: View? = null
        fun thirdIconView(): View? = thirdIconView
        @JvmField var fourthIconContainer: View? = null
        fun fourthIconContainer(): View? = fourthIconContainer
        @JvmField var fourthIconView: View? = null
        fun fourthIconView(): View? = fourthIconView
        @JvmField var mainImage: ImageView? = null
        fun mainImage(): ImageView? = mainImage
        @JvmField var secondImage: ImageView? = null
        fun secondImage(): ImageView? = secondImage
        @JvmField var thirdImage: ImageView? = null
        fun thirdImage(): ImageView? = thirdImage

        @JvmField var timerLabel: TextView? = null
        @JvmField var stopWatchLabel: TextView? = null
        @JvmField var stopWatchText: TextView? = null
        @JvmField var notifTagText: TextView? = null
        @JvmField var scoreHeadlineText: TextView? = null
        @JvmField var scoreSublineText: TextView? = null
        @JvmField var tvRecordTitle: TextView? = null
        @JvmField var recordLottie: LottieAnimationView? = null
        @JvmField var waveformView: VoiceWaveformView? = null

        // ---- Small view (layout_floating_small) as StartupCoroutine binds it ----------------
        // Views the rest of the app already reads under another name are stored there: the small
        // and big views are overlayView and islandView, the border is borderAnimation, the timer
        // and stopwatch texts are timerLabel and stopWatchText, the voice wave and its lottie are
        // waveformView and recordLottie, the lock image and lottie are notchImage and lottieView,
        // the notification icon, its parent and count are notifIcon, iconContainer and countView,
        // and the music images are musicIcon and musicIconSmall.

        fun setWindowManager(wm: WindowManager?) {
            windowManager = wm
        }

        fun setSmallView(view: View?) {
            overlayView = view
            rootView = view
            // The face unlock shows it again after its unlock animation.
            overlayImage = view
        }
        fun getSmallView(): View? = overlayView
        fun setBigView(view: View?) {
            islandView = view
        }
        fun getBigView(): View? = islandView
        fun setBigContainer(view: ViewGroup?) {
            islandContainer = view
            // The panels' parent: hidden when no panel is up, shown with each panel.
            overlayRoot = view
        }
        fun getContainer(): ViewGroup? = islandContainer as? ViewGroup

        /** The main notch, sized to the notch width and height; taps and swipes on it reach the service. */
        @JvmField var backParentSmall: View? = null
        fun setBackParentSmall(view: View?) {
            backParentSmall = view
        }
        fun getMainView(): View? = backParentSmall
        /** The second (notification) and third (music) round notches. */
        @JvmField var back2SmallRoundNotif: View? = null
        @JvmField var back2SmallRoundNotifVisibility = View.GONE
        fun setBack2SmallRoundNotif(view: View?) {
            back2SmallRoundNotif = view
        }
        fun setBack2SmallRoundNotifVisibility(visibility: Int) {
            back2SmallRoundNotifVisibility = visibility
        }
        fun getSecondView(): View? = back2SmallRoundNotif
        @JvmField var back3SmallRoundMusic: View? = null
        @JvmField var back3SmallRoundMusicVisibility = View.GONE
        fun setBack3SmallRoundMusic(view: View?) {
            back3SmallRoundMusic = view
        }
        fun setBack3SmallRoundMusicVisibility(visibility: Int) {
            back3SmallRoundMusicVisibility = visibility
        }
        fun getThirdView(): View? = back3SmallRoundMusic

        @JvmField var collapsedLayout: View? = null
        @JvmField var collapsedLayoutVisibility = View.GONE
        fun setCollapsedLayout(view: View?) {
            collapsedLayout = view
        }
        fun getCollapsedLayout(): View? = collapsedLayout
        fun setCollapsedLayoutVisibility(visibility: Int) {
            collapsedLayoutVisibility = visibility
        }
        @JvmField var collapsedIv: ImageView? = null
        fun setCollapsedIv(view: ImageView?) {
            collapsedIv = view
        }
        fun setGradientBorder(view: GradientBorderAnimation?) {
            borderAnimation = view
        }
        fun getGradientBorder(): GradientBorderAnimation? = borderAnimation
        /** The notch frame is the hint view that IslandAnimator.hideFrameView hides. */
        fun getNotchFrame(): View? = hintView

        // Timer, screen record and the text count
        @JvmField var smallTimerLayout: RelativeLayout? = null
        fun setSmallTimerLayout(view: RelativeLayout?) {
            smallTimerLayout = view
        }
        fun getSmallTimerLayout(): RelativeLayout? = smallTimerLayout
        fun setSmallTimerText(view: TextView?) {
            timerLabel = view
        }
        fun setSmallTimerVisibility(visibility: Int) {
            timerViewVisibility = visibility
        }
        @JvmField var smallScreenRecordLayout: RelativeLayout? = null
        fun setSmallScreenRecordLayout(view: RelativeLayout?) {
            smallScreenRecordLayout = view
        }
        fun getSmallScreenRecordLayout(): RelativeLayout? = smallScreenRecordLayout
        fun setSmallScreenRecordVisibility(visibility: Int) {
            recorderViewVisibility = visibility
        }
        @JvmField var screenRecordingDot: View? = null
        fun setScreenRecordingDot(view: View?) {
            screenRecordingDot = view
        }
        @JvmField var recordProgress: CircularProgressView? = null
        fun setRecordProgress(view: CircularProgressView?) {
            recordProgress = view
        }
        @JvmField var smallTextCount: TextView? = null
        fun setSmallTextCount(view: TextView?) {
            smallTextCount = view
        }

        // Music
        fun setLeftSmallIconMusic(view: ImageView?) {
            musicIcon = view
        }
        @JvmField var cardLeftSmallIconMusic: CardView? = null
        fun setCardLeftSmallIconMusic(view: CardView?) {
            cardLeftSmallIconMusic = view
        }
        @JvmField var relLeftSmallIconMusic: RelativeLayout? = null
        fun setRelLeftSmallIconMusic(view: RelativeLayout?) {
            relLeftSmallIconMusic = view
        }
        fun setMusic3RoundSmall(view: ImageView?) {
            musicIconSmall = view
        }
        @JvmField var smallMusicLayout: RelativeLayout? = null
        fun setSmallMusicLayout(view: RelativeLayout?) {
            smallMusicLayout = view
        }
        fun getSmallLayout(): RelativeLayout? = smallMusicLayout
        fun setSmallMusicVisibility(visibility: Int) {
            musicViewVisibility = visibility
        }
        @JvmField var lottieSmallMusic: LottieAnimationView? = null
        fun setLottieSmallMusic(view: LottieAnimationView?) {
            lottieSmallMusic = view
        }
        fun getMusicLottie(): LottieAnimationView? = lottieSmallMusic
        /** The small weather lottie, bound by StartupCoroutine into WeatherIslandManager. */
        fun getWeatherLottie(): LottieAnimationView? = app.notch2.WeatherIslandManager.lottieView

        // Torch
        @JvmField var smallTorchLayout: RelativeLayout? = null
        @JvmField var smallTorchVisibility = View.GONE
        fun setSmallTorchLayout(view: RelativeLayout?) {
            smallTorchLayout = view
        }
        fun getSmallTorchLayout(): RelativeLayout? = smallTorchLayout
        fun setSmallTorchVisibility(visibility: Int) {
            smallTorchVisibility = visibility
        }
        @JvmField var torchIcon: ImageView? = null
        fun setTorchIcon(view: ImageView?) {
            torchIcon = view
        }
        @JvmField var flashStatus: TextView? = null
        fun setFlashStatus(view: TextView?) {
            flashStatus = view
        }

        // Camera and microphone in use
        @JvmField var micIndicator: ImageView? = null
        fun setMicIndicator(view: ImageView?) {
            micIndicator = view
        }
        @JvmField var cameraIndicator: ImageView? = null
        fun setCameraIndicator(view: ImageView?) {
            cameraIndicator = view
        }
        @JvmField var smallCameraDotLayout: RelativeLayout? = null
        @JvmField var smallCameraVisibility = View.GONE
        fun setSmallCameraDotLayout(view: RelativeLayout?) {
            smallCameraDotLayout = view
        }
        fun getSmallCameraDotLayout(): RelativeLayout? = smallCameraDotLayout
        fun setSmallCameraVisibility(visibility: Int) {
            smallCameraVisibility = visibility
        }
        @JvmField var smallMicDotLayout: RelativeLayout? = null
        @JvmField var smallMicVisibility = View.GONE
        fun setSmallMicDotLayout(view: RelativeLayout?) {
            smallMicDotLayout = view
        }
        fun getSmallMicDotLayout(): RelativeLayout? = smallMicDotLayout
        fun setSmallMicVisibility(visibility: Int) {
            smallMicVisibility = visibility
        }

        // Notifications
        @JvmField var smallNotifLayout: RelativeLayout? = null
        fun setSmallNotifLayout(view: RelativeLayout?) {
            smallNotifLayout = view
        }
        fun getSmallNotifLayout(): RelativeLayout? = smallNotifLayout
        fun setSmallNotifVisibility(visibility: Int) {
            notificationViewVisibility = visibility
        }
        fun setLeftSmallIconNotif(view: ImageView?) {
            notifIcon = view
        }
        fun setRelLeftSmallIconNotif(view: RelativeLayout?) {
            iconContainer = view
        }
        @JvmField var cardLeftSmallIconNotif: CardView? = null
        fun setCardLeftSmallIconNotif(view: CardView?) {
            cardLeftSmallIconNotif = view
        }
        fun setNotifNumberCollapsed(view: TextView?) {
            countView = view
        }
        fun setNotifNumberCollapsedVisibility(visibility: Int) = setCountVisibility(visibility)
        @JvmField var largeImage: ImageView? = null
        @JvmField var largeImageVisibility = View.GONE
        fun setLargeImage(view: ImageView?) {
            largeImage = view
        }
        fun setLargeImageVisibility(visibility: Int) {
            largeImageVisibility = visibility
        }
        @JvmField var cardRightSmallIconNotif: CardView? = null
        fun setCardRightSmallIconNotif(view: CardView?) {
            cardRightSmallIconNotif = view
        }
        @JvmField var relRightSmallIconNotif: RelativeLayout? = null
        fun setRelRightSmallIconNotif(view: RelativeLayout?) {
            relRightSmallIconNotif = view
        }
        @JvmField var dpNotif2Round: ImageView? = null
        fun setDpNotif2Round(view: ImageView?) {
            dpNotif2Round = view
        }
        @JvmField var dpLayout: ImageView? = null
        @JvmField var dpLayoutVisibility = View.GONE
        fun setDpLayout(view: ImageView?) {
            dpLayout = view
        }
        fun setDpLayoutVisibility(visibility: Int) {
            dpLayoutVisibility = visibility
        }
        @JvmField var notifNumber2Round: TextView? = null
        @JvmField var notifNumber2RoundVisibility = View.GONE
        fun setNotifNumber2Round(view: TextView?) {
            notifNumber2Round = view
        }
        fun setNotifNumber2RoundVisibility(visibility: Int) {
            notifNumber2RoundVisibility = visibility
        }
        @JvmField var arrowBadge: ImageView? = null
        @JvmField var arrowBadgeVisibility = View.GONE
        fun setArrowBadge(view: ImageView?) {
            arrowBadge = view
        }
        fun setArrowBadgeVisibility(visibility: Int) {
            arrowBadgeVisibility = visibility
        }

        // Map directions
        @JvmField var directionImage: ImageView? = null
        fun setDirectionImage(view: ImageView?) {
            directionImage = view
        }
        @JvmField var mapTitle: TextView? = null
        fun setMapTitle(view: TextView?) {
            mapTitle = view
        }
        @JvmField var smallMapLayout: RelativeLayout? = null
        fun setSmallMapLayout(view: RelativeLayout?) {
            smallMapLayout = view
        }
        fun setSmallMapVisibility(visibility: Int) {
            mapViewVisibility = visibility
        }

        // Lock screen
        fun setScreenLockImage(view: ImageView?) {
            notchImage = view
        }
        @JvmField var screenLockVisibility = View.GONE
        fun setScreenLockVisibility(visibility: Int) {
            screenLockVisibility = visibility
        }
        fun setLottieLockUnlock(view: LottieAnimationView?) {
            lottieView = view
        }
        @JvmField var smallLockVisibility = View.GONE
        fun setSmallLockVisibility(visibility: Int) {
            smallLockVisibility = visibility
        }

        // Alarm and stopwatch
        @JvmField var stopwatchIcon: ImageView? = null
        fun setStopwatchIcon(view: ImageView?) {
            stopwatchIcon = view
        }
        @JvmField var alarmIcon: ImageView? = null
        fun setAlarmIcon(view: ImageView?) {
            alarmIcon = view
        }
        @JvmField var timerIcon: ImageView? = null
        fun setTimerIcon(view: ImageView?) {
            timerIcon = view
        }
        @JvmField var smallAlarmLayout: RelativeLayout? = null
        fun setSmallAlarmLayout(view: RelativeLayout?) {
            smallAlarmLayout = view
        }
        fun getSmallAlarmLayout(): RelativeLayout? = smallAlarmLayout
        fun setSmallAlarmVisibility(visibility: Int) {
            alarmViewVisibility = visibility
        }
        @JvmField var alarmTime: TextView? = null
        fun setAlarmTime(view: TextView?) {
            alarmTime = view
        }
        @JvmField var smallStopWatchLayout: RelativeLayout? = null
        fun setSmallStopWatchLayout(view: RelativeLayout?) {
            smallStopWatchLayout = view
        }
        fun getSmallStopWatchLayout(): RelativeLayout? = smallStopWatchLayout
        fun setSmallStopWatchVisibility(visibility: Int) {
            stopwatchViewVisibility = visibility
        }
        fun setSmallSwText(view: TextView?) {
            stopWatchText = view
        }

        // Voice recording
        @JvmField var smallVoiceLayout: RelativeLayout? = null
        @JvmField var smallVoiceVisibility = View.GONE
        fun setSmallVoiceLayout(view: RelativeLayout?) {
            smallVoiceLayout = view
        }
        fun getSmallVoiceLayout(): RelativeLayout? = smallVoiceLayout
        fun setSmallVoiceVisibility(visibility: Int) {
            smallVoiceVisibility = visibility
        }
        @JvmField var voiceSmallTime: TextView? = null
        fun setVoiceSmallTime(view: TextView?) {
            voiceSmallTime = view
        }
        fun setVoiceWave(view: VoiceWaveformView?) {
            waveformView = view
        }
        fun setVoiceWaveLottie(view: LottieAnimationView?) {
            recordLottie = view
        }

        // Cricket score
        @JvmField var smallCricLayout: RelativeLayout? = null
        @JvmField var smallCricVisibility = View.GONE
        fun setSmallCricLayout(view: RelativeLayout?) {
            smallCricLayout = view
        }
        fun getSmallCricLayout(): RelativeLayout? = smallCricLayout
        fun setSmallCricVisibility(visibility: Int) {
            smallCricVisibility = visibility
        }
        @JvmField var cricRuns: TextView? = null
        fun setCricRuns(view: TextView?) {
            cricRuns = view
        }
        @JvmField var cricOvers: TextView? = null
        fun setCricOvers(view: TextView?) {
            cricOvers = view
        }

        // Download and upload
        @JvmField var smallDownloadLayout: RelativeLayout? = null
        @JvmField var smallDownloadVisibility = View.GONE
        fun setSmallDownloadLayout(view: RelativeLayout?) {
            smallDownloadLayout = view
        }
        fun getSmallDownloadLayout(): RelativeLayout? = smallDownloadLayout
        fun setSmallDownloadVisibility(visibility: Int) {
            smallDownloadVisibility = visibility
        }
        @JvmField var smallProgress: CircularProgressView? = null
        fun setSmallProgress(view: CircularProgressView?) {
            smallProgress = view
        }
        @JvmField var appIconSmall: ImageView? = null
        fun setAppIconSmall(view: ImageView?) {
            appIconSmall = view
        }
        fun getAppIcon(): ImageView? = appIconSmall
        @JvmField var leftSmallDownloadIcon: CardView? = null
        fun setLeftSmallDownloadIcon(view: CardView?) {
            leftSmallDownloadIcon = view
        }
        @JvmField var relLeftSmallDownload: RelativeLayout? = null
        fun setRelLeftSmallDownload(view: RelativeLayout?) {
            relLeftSmallDownload = view
        }
        @JvmField var relRightSmallProgress: RelativeLayout? = null
        fun setRelRightSmallProgress(view: RelativeLayout?) {
            relRightSmallProgress = view
        }
        @JvmField var cardRightSmallDownload: CardView? = null
        fun setCardRightSmallDownload(view: CardView?) {
            cardRightSmallDownload = view
        }
    }

    companion object : ServiceState() {
        private const val HOURLY_WORK_NAME = "HourlyCheckWorker"
        private const val ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION"
        private const val RECHECK_DELAY_MS = 500L
        private const val SWIPE_DURATION_MS = 150L

        // Names callers use for this same state.
        @JvmField val serviceState: ServiceState = this
        val holder: ServiceState get() = this
        val state: ServiceState get() = this
        val hourlyWork: ServiceState get() = this
        val HourlyWorkCoroutine: ServiceState get() = this
        @get:JvmName("getInstanceState")
        val instance: ServiceState get() = this
    }
}
