package app.notch2

import android.view.View
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.PowerManager
import androidx.core.content.edit
import app.adapters.ColorAdapter
import app.recorder.AccessibilityChecker
import app.recorder.AppPreferences
import app.recorder.ContactRepository
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MediaSessionHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import androidx.core.graphics.ColorUtils

internal object IslandPrefs {
    /** Cached by ScreenStateReceiver on the first screen-on. */
    @Volatile var keyguardManager: android.app.KeyguardManager? = null

    private var cameraManager: android.hardware.camera2.CameraManager? = null
    /** Follows the real torch state through the torch callback registered with the camera manager. */
    @Volatile private var flashlightOn = false

    /** Taken from the service context on first use; the torch callback is registered once then. */
    fun getCameraManager(): android.hardware.camera2.CameraManager? {
        cameraManager?.let { return it }
        val ctx = MyAccesibilityService.hourlyWork.getServiceContext() ?: return null
        val manager = ctx.getSystemService(Context.CAMERA_SERVICE) as? android.hardware.camera2.CameraManager ?: return null
        manager.registerTorchCallback(object : android.hardware.camera2.CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                flashlightOn = enabled
            }
        }, android.os.Handler(android.os.Looper.getMainLooper()))
        cameraManager = manager
        return manager
    }

    fun isFlashlightOn(): Boolean = flashlightOn

    fun setFlashlightOn(value: Boolean) {
        flashlightOn = value
    }

    /**
     * Re-applies the saved notch style, position and width to the live island; context defaults
     * to the service context. Settings screens call it after a notch setting changed.
     */
    suspend fun refreshIsland(context: Context? = null) {
        val ctx = context ?: MyAccesibilityService.serviceState.context ?: return
        NotchLayout.refreshOverlay(ctx)
        applyNotchBorder(ctx)
    }

    /**
     * The Notch look's border: while its switch is on, the small island is outlined in the stored
     * border colour, by the island's own outline, which follows its rounded corners at every size;
     * its fill is the stored notch colour.
     */
    suspend fun applyNotchBorder(context: Context) {
        val notch = MyAccesibilityService.holder.getMainView() ?: return
        val border = loadNotchBorderFlag(context)
        notch.background = android.graphics.drawable.ColorDrawable(loadStyleColors(false, "").first)
        notch.backgroundTintList = null
        (notch as? com.zentenix.notchscreenviex.customviews.RoundedClipLayout)?.run {
            setBorderColor(Color.parseColor(notchBorderColorLoader(context)))
            setBorderWidth(if (border) 1f else 0f)
        }
    }

    /**
     * Re-applies the island after a quick-panel setting changed on its settings screen. The
     * screen passes the collapsed state (expanded false) and the panel's home layout, which the
     * re-applied overlay lays out again with the rest of the island.
     */
    suspend fun applyIslandState(context: Context?, expanded: Boolean, homeLayout: android.widget.RelativeLayout?) {
        refreshIsland(context)
    }

    /** Re-applies the island so the saved auto-disappear duration and border settings take effect. */
    suspend fun setAutoNotchDisappearDuration(context: Context?) {
        refreshIsland(context)
    }

    /** Re-applies the island after the flashy border was switched on. */
    suspend fun refreshIslandState() {
        refreshIsland()
    }

    /** Lets the window that holds the Ask AI input take focus, so the keyboard can open. */
    fun enableWindowFocus() {
        setWindowFocusDisabled(false)
    }

    /**
     * Sets or clears FLAG_NOT_FOCUSABLE on the overlay window that holds the Ask AI input. Nothing
     * happens while that input is not attached to a window.
     */
    fun setWindowFocusDisabled(disabled: Boolean) {
        try {
            val root = NotchLayoutHolder.askInputText?.rootView ?: return
            val params = root.layoutParams as? android.view.WindowManager.LayoutParams ?: return
            val flag = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            params.flags = if (disabled) params.flags or flag else params.flags and flag.inv()
            MyAccesibilityService.windowManager()?.updateViewLayout(root, params)
        } catch (e: Exception) {}
    }

    /** Cached on the first tap that may wake the screen (AodHelper). */
    private var powerManager: PowerManager? = null
    /** The short screen wake lock taken after a tap; replaced on every new tap. */
    private var wakeLock: PowerManager.WakeLock? = null

    fun getPowerManager(): PowerManager? = powerManager

    fun setPowerManager(value: PowerManager?) {
        powerManager = value
    }

    fun getWakeLock(): PowerManager.WakeLock? = wakeLock

    fun setWakeLock(value: PowerManager.WakeLock?) {
        wakeLock = value
    }

    /** A tap on the island wakes the screen; off unless turned on. */
    fun isWakeOnClickEnabled(): Boolean =
        AppPreferences.getBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wakeOnClick", false)

    /** The same preferences file AppPreferences reads, opened on the service or app context. */
    fun sp(): SharedPreferences {
        val ctx = MyAccesibilityService.hourlyWork.getServiceContext() ?: MyAppIsland.appContext()
        return requireNotNull(ctx).getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE)
    }

    /** Whether the recording icon is offered in the quick panel. */
    fun setEnableRecording(value: Boolean) {
        sp().edit { putBoolean("enableRecording", value) }
    }

    /** The brightness bar of the quick panel is shown. */
    fun isAppForeground(): Boolean =
        AppSettings.isBrightnessOnQuickControl(MyAccesibilityService.hourlyWork.getServiceContext())

    /** The favourite-contacts row of the quick panel is shown. */
    fun setIsCallOrMissedCall(): Boolean =
        NotchPreferences.isFavoriteContactEnabled(MyAccesibilityService.hourlyWork.getServiceContext())

    /** The call-summary button of the quick panel is shown. */
    fun isTimerShow(): Boolean =
        AppSettings.isCallSummaryBtnQuickControl(MyAccesibilityService.hourlyWork.getServiceContext())

    /** Favourite contacts saved by the contact picker; null when no preferences are available. */
    fun getContacts(): List<ContactModel>? =
        QuickSettingsManager.preferences?.let { ContactRepository.loadFavorites(it) }

    /** A media session is currently playing. */
    suspend fun mediaInfoHasData(context: Context): Boolean = MediaSessionHelper(context).isMediaPlaying()

    fun missedCallEnabled(context: Context): Boolean = AppPreferences.getBoolean(context, "missedCallEnabled", true)

    /** Whether the island is switched on: the cached value, else the stored preference. */
    fun isIslandEnabled(): Boolean =
        AppPreferences.getIslandEnabledCache() ?: AppPreferences.loadIslandEnabled(MyAccesibilityService.context)

    /** The notch colour scheme the quick-app strip tints its icons with. */
    fun getSettings(context: Context): ColorAdapter = colorScheme(context)

    /** Black on a light colour, white on a dark one (perceived brightness above 180 is light). */
    fun contrastColor(color: Int): Int =
        if (isLightColor(color)) Color.BLACK else Color.WHITE

    private fun isLightColor(color: Int): Boolean =
        Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 180.0

    /**
     * Quick-settings colours from the stored notch and text colours: enabled tiles take the text
     * colour with a contrasting icon, disabled icons take the text colour.
     */
    fun colorScheme(context: Context): ColorAdapter {
        val text = Color.parseColor(AppPreferences.loadNotchTextColor(context))
        val notch = try { Color.parseColor(notchColorLoader(context)) } catch (_: Exception) { Color.BLACK }
        return ColorAdapter(text, text, text, contrastColor(text), text, !isLightColor(notch))
    }

    /**
     * When nothing is stored, the notch color defaults to "#000000".
     */
    private val notchColorLoader = { context: Context ->
        AppPreferences.getString(context, "NotchColor", "#000000")
    }

    private val notchStyleLoader = { context: Context ->
        AppPreferences.getInt(context, "keyNotchStyle", 1)
    }

    /**
     * This applies the same alpha, 63, as notchIntValueLoader.
     */
    private val notchIntLoader = { value: Int ->
        ColorUtils.setAlphaComponent(value, 63)
    }

    private val accessibilityStateLoader = { context: Context ->
        AppPreferences.getAccessibilityState(context)
    }

    private val notchIntValueLoader = { value: Int ->
        ColorUtils.setAlphaComponent(value, 63)
    }

    /**
     * When nothing is stored, the border color defaults to "#FFFF00FF".
     */
    private val notchBorderColorLoader = { context: Context ->
        AppPreferences.getString(context, "notchBorderColorKey", "#FFFF00FF")
    }

    /**
     * Takes no argument and reads the context from hourlyWork at call time.
     */
    private val notchFlagLoader = {
        AppPreferences.getAccessibilityState(MyAccesibilityService.hourlyWork.getServiceContext())
    }

    private val notchShortValueLoader = { value: Int ->
        ColorUtils.setAlphaComponent(value, 25)
    }

    /**
     * Corner radius dimensions (notch style 1, style 2) of the notch backgrounds, read by
     * buildNotchBackground; a background not listed there uses 26sdp and 15sdp.
     */
    fun notchRadiusDimens(): Map<Int, List<Int>> = mapOf(
        com.zentenix.notchscreenviex.R.drawable.bg_black_notch_notification to
                listOf(com.intuit.sdp.R.dimen._26sdp, com.intuit.sdp.R.dimen._15sdp)
    )

    // Hides every panel of the island; the stored flags are reset only when that succeeded.
    /**
     * Island layouts, each registered with the view whose click opens it; after the notch is
     * resized (NotchManager.scheduleNotchUpdate) the opener of each visible layout is clicked again.
     */
    private val viewMap = LinkedHashMap<android.view.View?, android.view.View?>()

    fun getViewMap(): MutableMap<android.view.View?, android.view.View?> = viewMap

    /**
     * Brings [relativeLayout] up on the island with the overlay root: it fades in when [willDo] is
     * set, else it appears at once. The layout's panel state is set as CardTransitionListener
     * clears it when the layout collapses again.
     */
    fun fadeIn(context: Context?, willDo: Boolean, relativeLayout: android.view.View?) {
        MyAccesibilityService.getOverlayRoot()?.visibility = android.view.View.VISIBLE
        val layout = relativeLayout ?: return
        layout.visibility = android.view.View.VISIBLE
        if (willDo) {
            layout.alpha = 0f
            layout.animate().alpha(1f).setDuration(AlarmSync.ANIMATION_DURATION).start()
        } else {
            layout.alpha = 1f
        }
        when (layout) {
            NotchLayoutHolder.digitalStandByLayout -> NotchLayoutHolder.setNotchTopMargin(android.view.View.VISIBLE)
            NotchLayoutHolder.featureHighlightsBg -> NotchLayoutHolder.setNotchHeightSpec(android.view.View.VISIBLE)
            NotchLayoutHolder.scoreHelper -> NotchLayoutHolder.setTitleVisibility(android.view.View.VISIBLE)
        }
        AlarmSync.sync()
    }

    /** The service's stacked island views, resized again after the notch is resized. */
    fun getViewList(): List<android.view.View?> {
        val ui = MyAccesibilityService
        return listOf(
            ui.mainView, ui.panelView, ui.topView, ui.bottomView, ui.sideView, ui.callView,
            ui.imageView, ui.hintView, ui.noticeView, ui.alertView, ui.bannerView, ui.dataView,
            ui.badgeView, ui.footView, ui.infoView, ui.chipView
        )
    }

    // ── Notification panel colours and state ──────────────────────────────────────────────

    /**
     * Notch and text colours for a notification of [packageName]. With [perApp], a colour saved
     * for the app wins, then (auto app-wise colour on) the app's own colour, with a contrasting
     * text colour; otherwise, and when the app has none, the stored notch and text colours.
     */
    fun loadNotchColors(perApp: Boolean, packageName: String): Pair<Int, Int> {
        val ctx = MyAccesibilityService.hourlyWork.getServiceContext()
        if (perApp) {
            val appColor = try {
                (NotchPreferences.getNotchCustomAppColor(ctx, packageName)
                    ?: if (NotchPreferences.isAutoColorAppWise(ctx)) NotchPreferences.getOriginalAppColor(ctx, packageName) else null)
                    ?.let { Color.parseColor(it) }
            } catch (_: Exception) { null }
            if (appColor != null) return Pair(appColor, contrastColor(appColor))
        }
        return storedColors(ctx)
    }

    /**
     * Notch and text colours of the notification pager; with [perApp], those of the app whose
     * notification is on the current page.
     */
    fun loadColors(perApp: Boolean): Pair<Int, Int> {
        val position = NotchLayoutHolder.pagerView?.currentItem ?: 0
        val packageName = MyAccesibilityService.notificationList?.getOrNull(position)?.pkgname
        if (perApp && !packageName.isNullOrEmpty()) return loadNotchColors(true, packageName)
        return storedColors(MyAccesibilityService.hourlyWork.getServiceContext())
    }

    private fun storedColors(ctx: Context?): Pair<Int, Int> {
        val notch = try { Color.parseColor(AppPreferences.getString(ctx, "NotchColor", "#000000")) } catch (_: Exception) { Color.BLACK }
        val text = try { Color.parseColor(AppPreferences.loadNotchTextColor(ctx)) } catch (_: Exception) { Color.WHITE }
        return Pair(notch, text)
    }

    /** Each notification takes its app's colour (auto app-wise colour), so rows are recoloured one by one. */
    fun isHighlightManaged(): Boolean =
        NotchPreferences.isAutoColorAppWise(MyAccesibilityService.hourlyWork.getServiceContext())

    /** Set while a tint put on the pager overrides the panel colours; cleared on the next pager refresh. */
    @Volatile private var tintOverride = false

    fun isTintOverride(): Boolean = tintOverride

    fun setTintOverride(value: Boolean) {
        tintOverride = value
    }

    /** The notification card state goes back to its start values and its lists are emptied. */
    fun resetNotchState() {
        NotchStateStore.resetDefaults()
        NotchStateStore.items = ArrayList()
        NotchStateStore.visibleItems = ArrayList()
    }

    /** Redraws the notification pager from the service's list. */
    suspend fun refreshNotch() {
        MyAccesibilityService.notificationAdapter?.applyUpdateOnMain(true)
    }

    /** Forgets the notifications saved and recorded so far. */
    fun clearHistory() {
        FlagStore.notifications.clear()
        FlagStore.recordedTimes.clear()
    }

    /** Set once the island was shown for the media session; lastShownTime stamps when (wall clock). */
    @Volatile private var islandShown = false
    @Volatile private var lastShownTime = 0L

    fun setIslandShown(shown: Boolean) {
        islandShown = shown
        if (shown) lastShownTime = System.currentTimeMillis()
    }

    fun getLastShownTime(): Long = lastShownTime

    /** Set when a settings screen forces the service toggle. */
    @Volatile private var forced = false

    fun setForced(value: Boolean) {
        forced = value
    }

    /** Removes the tint overlay drawn over the notification content. */
    fun clearOverlay() {
        NotchLayoutHolder.notificationContentOverlay?.visibility = android.view.View.GONE
    }

    /** Shows the bar under the notification content. */
    fun setBarVisible() {
        NotchLayoutHolder.notchBottomBar?.visibility = android.view.View.VISIBLE
    }

    /** Shows (true) or hides the island's notch view; the startup and collapse routines call it. */
    fun updateIsland(show: Boolean) = setNotchVisible(show)

    /** Shows or hides the notch view, keeping the service's stored visibility in step. */
    fun setNotchVisible(visible: Boolean) {
        val visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
        MyAccesibilityService.notchView?.visibility = visibility
        MyAccesibilityService.setNotchVisibility(visibility)
    }

    suspend fun resetIslandViews() {
        // If any hide call throws, the method returns here and the stored flags keep their old
        // values, so the panels and the flags can disagree.
        try {
            PanelVisibilityController.hidePanels();
            PanelVisibilityController.hidePanels();
            IslandAnimator.resetIsland();
            IslandAnimator.hideFrameView();
            IslandAnimator.hideIsland(true);
            IslandAnimator.hideAllViews();
            IslandAnimator.hideTimeView();
            IslandAnimator.hideStatusView();
            IslandAnimator.hideChargingView();
            IslandAnimator.hideContentView();
            IslandAnimator.hideBatteryView();
            IslandAnimator.hideDefaultView();
            IslandAnimator.hideAnimatedView();
            IslandAnimator.hideView();
            IslandAnimator.hideBackgroundView();
            IslandAnimator.hideIslandView();
            IslandAnimator.hideViewIfHidden();
            PanelVisibilityController.hidePanels();
            CallOverlayController.resetCallOverlay(true);
        } catch (ignored: Exception) {
            return
        }
        // A failure while resetting the flags is swallowed. Writes done before the failing one
        // stay, and later ones are skipped.
        try {
            this.resetPrefs();
        } catch (ignored2: Exception) {
        }
    }

    /** The island's accessibility service is enabled. */
    fun isServiceEnabled(context: Context?): Boolean = AccessibilityChecker.isEnabled(context)

    /** The island can be shown: its accessibility service is on and the notch was not switched off automatically. */
    fun isAvailable(context: Context?): Boolean =
        AccessibilityChecker.isEnabled(context) && NotchStateStore.isNotchAllowed(context)

    /** The service suppresses island updates (e.g. a game or full-screen app is in front). */
    fun isRefreshSuppressed(): Boolean = MyAccesibilityService.isSuppressed

    /**
     * Notch and text colours for a style: with [perApp], [hexColor] and a contrasting text colour
     * when it parses; otherwise the stored notch and text colours.
     */
    fun loadStyleColors(perApp: Boolean, hexColor: String): Pair<Int, Int> {
        if (perApp) {
            val color = try { Color.parseColor(hexColor) } catch (_: Exception) { null }
            if (color != null) return Pair(color, contrastColor(color))
        }
        return storedColors(MyAccesibilityService.hourlyWork.getServiceContext())
    }

    /**
     * Tap on the expiry card: opens the premium screen from the service. [onlyPremium] is the
     * card's showOnlyPremiumButton flag; the premium screen opens either way.
     */
    fun handlePremiumOnly(onlyPremium: Boolean) {
        val ctx = MyAccesibilityService.hourlyWork.getServiceContext() ?: return
        try {
            ctx.startActivity(
                android.content.Intent(ctx, com.zentenix.notchscreenviex.activity.PremiumActivity::class.java)
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {
        }
    }

    fun isSetupDone(): Boolean {
        return AppPreferences.getBoolean(MyAccesibilityService.hourlyWork.getServiceContext(),
                "is_device_setup_not_done", false);
    }

    /**
     * Writes run in order with no rollback. If one throws, the writes after it, including the two
     * hourlyWork setters, never run.
     */
    fun resetPrefs() {
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "introSkipped", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "activeForegroundApp", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperPreview", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "accessStatus", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperDismiss", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperCompleted", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "keyHelpScreen", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperQuality", false);
        AppPreferences.putString(MyAccesibilityService.hourlyWork.getServiceContext(), "videoPath", "");
        AppPreferences.putString(MyAccesibilityService.hourlyWork.getServiceContext(), "imagePath", "");
        AppPreferences.putString(MyAccesibilityService.hourlyWork.getServiceContext(), "justImage", "");
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "on_boarding_completed", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "overlay_show", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "call_notch_animation_key", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "call_notch_animation_key_old", false);
        // These go to hourlyWork itself rather than to stored preferences.
        MyAccesibilityService.hourlyWork.setFirstSetupCheck(true);
        MyAccesibilityService.hourlyWork.setIslandReset(true);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "lightMode", false);
        // Unlike the other flags, these two are reset to true, not false.
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaper_container_status_title", true);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaper_changing_check", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "full_screen_notification", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "text_animations", true);
        AppPreferences.setSvgStatus(MyAccesibilityService.hourlyWork.getServiceContext(), false);
    }

    suspend fun showFlashLight() {
        // The charging view is hidden only when the stored flag is false and hourlyWork reports
        // zero pending items. The flashlight animation runs either way.
        if (!isSetupDone() && MyAccesibilityService.hourlyWork.getPendingCount() == 0) {
            IslandAnimator.hideChargingView();
        }
        CallSessionManager.showFlashLight();
    }

    suspend fun showScreenRecording() {
        CallSessionManager.showScreenRecording();
    }

    suspend fun showVoiceRecord() {
        CallSessionManager.showVoiceRecord();
    }

    suspend fun showBigTelyCall() {
        val footer = NotchLayoutHolder.getNotchFooter2()
        // Zero is View.VISIBLE. An already shown footer means the call is up, so a repeat request
        // does nothing and doesn't restart the alarm sync or the animation.
        if (footer != null && footer.visibility == View.VISIBLE) {
            return;
        }

        CallOverlayController.setLongPressed(true);
        // The footer is fetched again, and the write is skipped if it is null. The panel still
        // goes to 8 (View.GONE) and the animation still runs.
        NotchLayoutHolder.getNotchFooter2()?.visibility = View.VISIBLE;
        NotchLayoutHolder.setPanelVisibility(View.GONE);
        AlarmSync.syncAlarms();
        CallSessionManager.showBigTelyCall();
    }

    suspend fun showBigCall() {
        val promptLayout = NotchLayoutHolder.getPromptLayout()
        // Same guard as showBigTelyCall, keyed on the prompt layout instead of the footer.
        if (promptLayout != null && promptLayout.visibility == View.VISIBLE) {
            return;
        }

        CallOverlayController.setLongPressed(true);
        NotchLayoutHolder.getPromptLayout()?.visibility = View.VISIBLE;
        NotchLayoutHolder.setNotchVisibility4(View.GONE);
        // This uses the delayed alarm sync, where showBigTelyCall uses the immediate one.
        AlarmSync.syncAlarmsDelayed();
        CallSessionManager.showBigCall();
    }
}
