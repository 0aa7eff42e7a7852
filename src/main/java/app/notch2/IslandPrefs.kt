package app.notch2

import android.content.Context
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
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

    // Hides every panel of the island; the stored flags are reset only when that succeeded.
    suspend fun resetIslandViews() {
        // If any hide call throws, the method returns here and the stored flags keep their old
        // values, so the panels and the flags can disagree.
        try {
            PanelVisibilityController.hideLeftPanels();
            PanelVisibilityController.hideRightPanels();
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
            PanelVisibilityController.hideCenterPanels();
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

    fun isSetupDone(): Boolean {
        return Constants.getBoolean(MyAccesibilityService.hourlyWork.getServiceContext(),
                "is_device_setup_not_done", false);
    }

    /**
     * Writes run in order with no rollback. If one throws, the writes after it, including the two
     * hourlyWork setters, never run.
     */
    fun resetPrefs() {
        Constants.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "introSkipped", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "activeForegroundApp", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperPreview", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "accessStatus", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperDismiss", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperCompleted", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "keyHelpScreen", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaperQuality", false);
        Constants.putString(MyAccesibilityService.hourlyWork.getServiceContext(), "videoPath", "");
        Constants.putString(MyAccesibilityService.hourlyWork.getServiceContext(), "imagePath", "");
        Constants.putString(MyAccesibilityService.hourlyWork.getServiceContext(), "justImage", "");
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "on_boarding_completed", false);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "overlay_show", false);
        Constants.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "call_notch_animation_key", false);
        Constants.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "call_notch_animation_key_old", false);
        // These go to hourlyWork itself rather than to stored preferences.
        MyAccesibilityService.hourlyWork.setFirstSetupCheck(true);
        MyAccesibilityService.hourlyWork.setIslandReset(true);
        AppPreferences.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "lightMode", false);
        // Unlike the other flags, these two are reset to true, not false.
        Constants.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaper_container_status_title", true);
        Constants.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "wallpaper_changing_check", false);
        Constants.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "full_screen_notification", false);
        Constants.putBoolean(MyAccesibilityService.hourlyWork.getServiceContext(), "text_animations", true);
        Constants.setSvgStatus(MyAccesibilityService.hourlyWork.getServiceContext(), false);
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
        if (footer != null && footer.visibility == 0) {
            return;
        }

        CallOverlayController.setLongPressed(true);
        // The footer is fetched again, and the write is skipped if it is null. The panel still
        // goes to 8 (View.GONE) and the animation still runs.
        NotchLayoutHolder.getNotchFooter2()?.visibility = 0;
        NotchLayoutHolder.setPanelVisibility(8);
        AlarmSync.syncAlarms();
        CallSessionManager.showBigTelyCall();
    }

    suspend fun showBigCall() {
        val promptLayout = NotchLayoutHolder.getPromptLayout()
        // Same guard as showBigTelyCall, keyed on the prompt layout instead of the footer.
        if (promptLayout != null && promptLayout.visibility == 0) {
            return;
        }

        CallOverlayController.setLongPressed(true);
        NotchLayoutHolder.getPromptLayout()?.visibility = 0;
        NotchLayoutHolder.setNotchVisibility4(8);
        // This uses the delayed alarm sync, where showBigTelyCall uses the immediate one.
        AlarmSync.syncAlarmsDelayed();
        CallSessionManager.showBigCall();
    }
}
