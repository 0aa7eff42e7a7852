package app.notch2

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import androidx.core.graphics.ColorUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.adapters.ColorAdapter
import app.recorder.AppPreferences

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings

object NotchStateStore {
    /** Set by the service at startup; the torch camera id is the first camera with a flash unit. */
    var cameraManager: android.hardware.camera2.CameraManager? = null
    var bluetoothAdapter: android.bluetooth.BluetoothAdapter? = null
    var torchCameraId: String? = null

    /** Whether Bluetooth is on, asked of the system adapter for [context] rather than the cached one. */
    fun isBluetoothOn(context: Context?): Boolean = try {
        (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager)
            ?.adapter?.isEnabled == true
    } catch (e: SecurityException) {
        false
    }

    /** Last battery percentage from BatteryLevelUpdater; kept even while the battery notch is off. */
    @Volatile private var batteryPercent = 0
    fun getBatteryPercent(): Int = batteryPercent
    fun setBatteryPercent(percent: Int) {
        batteryPercent = percent
    }

    /** Set by settings screens so the overlay is redrawn with the changed settings. */
    @Volatile private var overlayHidden = false
    fun isOverlayHidden(): Boolean = overlayHidden
    fun setOverlayHidden(hidden: Boolean) {
        overlayHidden = hidden
    }

    /** The notch stays on screen in landscape, i.e. it follows the display rotation. */
    fun isRotationEnabled(context: Context?): Boolean = NotchPreferences.isShowNotchInLandscape(context)


    /** When the media session last changed track or state (System.currentTimeMillis()). */
    @Volatile var lastMediaChangeTime = 0L

    /** Whether the island is active (shown on the lock screen or after unlock). */
    @JvmField @Volatile var active = false

    fun setActive(value: Boolean) {
        active = value
    }

    /** Pending delayed collapse of the notch (for instance after a Bluetooth device connected). */
    var hideHandler: Handler? = null
    var hideRunnable: Runnable? = null

    /**
     * Closes the expanded notch back to its small form: a pending delayed collapse is dropped and
     * the home layout, the welcome, the weather panel, the notification panel, the score panel,
     * the music panel and the charging pop-up are hidden.
     */
    fun collapse() {
        hideRunnable?.let { hideHandler?.removeCallbacks(it) }
        hideRunnable = null
        PanelVisibilityController.hideRootOverlay()
        PanelVisibilityController.hideNotchLPanel()
        PanelVisibilityController.hideMainContentPanel()
        PanelVisibilityController.hideQuickResponsePanel()
        PanelVisibilityController.hideStandByPanel()
        PanelVisibilityController.hideMusicPanel()
        NotchLayoutHolder.overlayView?.visibility = View.GONE
        // The island is idle again: a playing track brings back its round music notch.
        CoroutineScope(Dispatchers.Main).launch { IslandAnimator.pauseMusicIfIdle() }
    }

    /** Reloads the notch scale and camera settings and puts every width state back to shown. */
    fun reloadState() {
        NotchController.loadSettings()
    }

    /** Lets the notch settle back to its resting look (circle, hidden or the width it needs). */
    fun restoreState() {
        val ctx = MyAccesibilityService.serviceContext() ?: return
        NotchController.startRestore(ctx)
    }

    /** A new island view is showing, so the pending auto-hide of the overlay views is dropped. */
    fun resetTransientState() {
        FeedbackController.job?.cancel()
        FeedbackController.job = null
    }

    /** Starts the auto-hide timer of the overlay views again. */
    fun hideOverlayDelayed() {
        FeedbackController.restartJob()
    }

    /** The idle island image may show: the notch is visible in this rotation and not suppressed. */
    fun isOverlayAllowed(): Boolean = NotchLayout.isNotchVisible() && !MyAccesibilityService.isSuppressed

    /** Waits, at most one second, for a running notch animation to end. */
    suspend fun awaitOverlayIdle() {
        var waited = 0L
        while (NotchAnimator.isRunning() && waited < 1000L) {
            delay(50L)
            waited += 50L
        }
    }

    /** The flexible landscape notch is selected: shown in landscape, but not as the fixed notch. */
    fun isFlexibleStyle(context: Context?): Boolean =
        NotchPreferences.isShowNotchInLandscape(context) && !NotchPreferences.isShowFixedNotchInLandscape(context)

    /** The overlay window is attached to the window manager. */
    fun isOverlayEnabled(): Boolean = MyAccesibilityService.isOverlayAttached()

    /** The notch was not switched off automatically. */
    fun isNotchAllowed(context: Context?): Boolean = !NotchPreferences.isNotchKilledAutomatic(context)

    /** The keyguard is showing (screen locked). */
    fun isKeyguardSuppressed(): Boolean = IslandPrefs.keyguardManager?.isKeyguardLocked == true

    /** Lays the overlay out again for the current rotation and visibility mode. */
    suspend fun syncOverlay() {
        val ctx = MyAccesibilityService.serviceContext() ?: return
        NotchLayout.showOverlay(ctx, force = true)
    }

    suspend fun refreshOverlay() {
        val ctx = MyAccesibilityService.serviceContext() ?: return
        NotchLayout.refreshOverlay(ctx)
    }

    /** Re-applies the saved notch settings to the live island; settings screens call it after a change. */
    suspend fun applyNotchState(context: Context?) {
        IslandPrefs.refreshIsland(context)
    }

    /** Lays the overlay out again from code that is not in a coroutine, e.g. a settings screen. */
    fun refresh() {
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { refreshOverlay() }
    }

    // ── Notification card state, returned to these start values by OverlayResetter ─────────

    /** Whether the notch windows are attached; cleared when the overlay is torn down. */
    @JvmField var isAttached = false
    @JvmField var currentView: View? = null
    @JvmField var currentNotification: android.service.notification.StatusBarNotification? = null
    @JvmField var isExpanded = false
    @JvmField var isCollapsed = false
    @JvmField var isShowing = false
    @JvmField var isPinned = false
    @JvmField var isPaused = false
    @JvmField var isSwiping = false
    @JvmField var isPlaying = false
    @JvmField var isDismissed = false
    @JvmField var isLocked = false
    @JvmField var isHidden = false
    @JvmField var isDragging = false
    @JvmField var isMuted = false
    @JvmField var lastPackage: String? = null
    @JvmField var lastTitle: String? = null
    @JvmField var lastUpdateTime = 0L
    @JvmField var contentIntent: android.app.PendingIntent? = null
    @JvmField var items: List<com.zentenix.notchscreenviex.Models.NotificationData> = ArrayList()
    @JvmField var selectedIndex = 0
    @JvmField var viewMap: LinkedHashMap<String, View>? = LinkedHashMap()
    @JvmField val pendingKeys: MutableSet<String> = HashSet()
    @JvmField var visibleItems: List<com.zentenix.notchscreenviex.Models.NotificationData> = ArrayList()
    @JvmField var typeface: android.graphics.Typeface = android.graphics.Typeface.DEFAULT
    @JvmField var isCustomFont = false
    @JvmField var textColor: Int? = null
    @JvmField var backgroundColor: Int? = null
    @JvmField var isDarkMode = false
    @JvmField var isEnabled = true
    @JvmField var isEditing = false
    @JvmField var listener: (() -> Unit)? = null
    @JvmField var updateHandler: Handler? = null
    @JvmField var updateRunnable: Runnable? = null
    @JvmField var loadJob: kotlinx.coroutines.Job? = null
    @JvmField var adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>? = null

    /** The card's interaction flags go back to their start values. */
    fun resetState() {
        isExpanded = false
        isCollapsed = false
        isShowing = false
        isSwiping = false
        isDragging = false
        isEditing = false
    }

    /** Forgets the notification the card was showing. */
    fun clearState() {
        currentView = null
        currentNotification = null
        contentIntent = null
        lastPackage = null
        lastTitle = null
    }

    /** Both of the above, and the selection goes back to the first card. */
    fun resetDefaults() {
        resetState()
        clearState()
        selectedIndex = 0
    }

    /** Stamps the state as updated and tells the change listener. */
    fun refreshNotchState() {
        lastUpdateTime = System.currentTimeMillis()
        listener?.invoke()
    }

    /** The card is folded back to its collapsed form. */
    fun setCollapsed() {
        isExpanded = false
        isCollapsed = true
    }

    /**
     * Wall-clock time of the last action the notch animator recorded (it keeps realtime); 0 when
     * none was recorded.
     */
    fun lastActionTime(): Long {
        val realtime = NotchAnimator.lastActionTime
        if (realtime == 0L) return 0L
        return System.currentTimeMillis() - (android.os.SystemClock.elapsedRealtime() - realtime)
    }

    /** resetDefaults, and the card's pinned, dismissed and hidden flags are cleared too. */
    fun resetFlags() {
        resetDefaults()
        isPinned = false
        isDismissed = false
        isHidden = false
    }

    /** An island animation ended: the state is stamped and the change listener told. */
    fun onAnimationDone() {
        refreshNotchState()
    }

    // ── Alarm shown by the island, cleared when its notification goes away ────────────────

    @JvmField var alarmActive = false
    @JvmField var alarmInfo: com.zentenix.notchscreenviex.Models.AlarmNotificationDataClass? = null
    @JvmField var alarmLabel = ""
    @JvmField var alarmRinging = false

    /** The alarm's snooze / view buttons were found on screen, so they are clicked as accessibility nodes. */
    fun isNodeClickMode(): Boolean = !NotificationHelper.getFoundNodes().isNullOrEmpty()

    /** Package of the alarm notification in view; null when none is. */
    fun getActivePackage(): String? = NotificationHelper.cachedNotifications?.firstOrNull()?.packageName

    fun setAlarmActive(value: Boolean) {
        alarmActive = value
    }

    fun setAlarmInfo(value: com.zentenix.notchscreenviex.Models.AlarmNotificationDataClass?) {
        alarmInfo = value
    }

    fun setAlarmLabel(value: String) {
        alarmLabel = value
    }

    fun setAlarmRinging(value: Boolean) {
        alarmRinging = value
    }

    /** The colour that reads on a notch of [color]: black on a light notch, white on a dark one. */
    fun toNotchColor(color: Int): Int = IslandPrefs.contrastColor(color)

    suspend fun accessibilityStatusJob(ctx: Context): Pair<Boolean, Boolean> {
        val service = MyAccesibilityService.Companion
        // Enabled is true if any feature is on, or if limited premium is active even with every
        // feature off. The second flag depends only on the extension check.
        val enabled = AppSettings.isAnyFeatureEnabled(service.currentService()) ||
            NotchPreferences.isLimitedPremiumActive(ctx)
        val hasValidKey = NotchPreferences.hasPremiumAccess(service.currentService())
        return Pair(enabled, hasValidKey)
    }

    suspend fun hideLayoutJob() {
        val service = MyAccesibilityService.Companion
        // The width is updated before the island is made visible. Nothing here ever hides the
        // island.
        if (NotchLayout.isNotchVisible()) {
            val relativeLayout = service.islandView() as FlexibleRelativeLayout?
            relativeLayout?.updateForScreenWidth()
            service.islandView()?.visibility = View.VISIBLE
            // 0 is the value of View.VISIBLE, so the stored state matches the view set just above.
            service.setIslandVisibility(View.VISIBLE)
        }
        val pendingIds = service.pendingItems() as Collection<*>?
        if (pendingIds.isNullOrEmpty() && service.activeCount() == 0) {
            // Both the view and the stored visibility are set, so the two stay in agreement.
            service.secondaryView()?.visibility = View.GONE
            service.setSecondaryVisibility(View.GONE)
        }
    }

    suspend fun fontStyleJob(ctx: Context): String {
        // Returns "System" when no font style has been saved.
        return AppPreferences.getString(ctx, "key_font_style", "System")
    }

    suspend fun fontLoadJob(ctx: Context): Int {
        val size = NotchPreferences.getNotificationTextButtonTextSize(ctx)
        return NotchManager.scaleIntForFold(NotchSizes.scaleLarge(size))
    }

    suspend fun themeColorsJob(color: Int, adapter: ColorAdapter): Pair<Int, Int> {
        // Perceived brightness of the given color decides which palette is used
        val isLight = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 180.0
        // The weights sum to 1.0, so a gray keeps its own value. White (255) is light, and mid
        // gray (128) is not, since the threshold is 180.
        val primary = if (isLight) ColorUtils.setAlphaComponent(adapter.primaryColor(), 190) else ColorUtils.setAlphaComponent(Color.WHITE, 160)
        val secondary = if (isLight) ColorUtils.setAlphaComponent(Color.BLACK, 70) else ColorUtils.setAlphaComponent(Color.WHITE, 110)
        return Pair(primary, secondary)
    }

    suspend fun textColorJob(adapter: ColorAdapter): Int = ColorUtils.setAlphaComponent(adapter.primaryColor(), 25)

    /** The transsion system dynamic bar (os_island_switch) is switched on; false without a context. */
    suspend fun isDynamicBarEnabled(context: Context?): Boolean =
        context != null && SystemIslandDialog.readSystemSwitch(context)

    /** The charging connect popup setting. */
    fun isChargingConnectPopup(context: Context?): Boolean = NotchPreferences.isChargingConnectPopup(context)

    /** The card was dismissed; kept until the next notification resets the flags. */
    fun persistState(value: Boolean) {
        isDismissed = value
    }

    fun setHidden(value: Boolean) {
        isHidden = value
    }

    fun setShown(value: Boolean) {
        isShowing = value
    }

    fun setNotifActive(value: Boolean) {
        CallSessionManager.notifActive = value
    }

    fun setNotifVisible(value: Boolean) {
        CallSessionManager.isNotifShown = value
    }

    /** Analytics name of a quick-settings tool: its title, empty when it has none. */
    fun resolveToolName(title: String?): String = title.orEmpty()

    /** Set when the notification pager settled on a page after a swipe. */
    @JvmField @Volatile var pageSettling = false

    fun setPageSettling(pageSettling: Boolean) {
        this.pageSettling = pageSettling
    }

    /** A delayed collapse of the notch is posted. */
    fun isHidePending(): Boolean = hideRunnable != null

    suspend fun resetAndDisable() {
        CallSessionManager.resetState()
        NotchAnimator.smsActive = false
    }

    suspend fun loadStateJob() {
        CallSessionManager.showDownloadUpload()
    }

    suspend fun initJob() {
        CallSessionManager.showAlarmNotch()
    }

    suspend fun serviceWarmupJob() {
        IslandAnimator.hideSecondaryView()
    }

    suspend fun startServiceJob() {
        IslandAnimator.hideSecondaryView()
    }

    suspend fun checkPermissionJob() {
        CallSessionManager.showExpiry()
    }

    suspend fun reloadJob() {
        CallSessionManager.reload()
    }

    suspend fun setEnabledJob() {
        CallSessionManager.showWelcome()
    }

    suspend fun alphaClampJob(color: Int): Int = ColorUtils.setAlphaComponent(color, 127)

    suspend fun dataRefreshJob() {
        CallSessionManager.refreshData()
    }

    suspend fun syncOverlayJob() {
        syncOverlay()
    }

    suspend fun refreshOverlayJob() {
        refreshOverlay()
    }
}
