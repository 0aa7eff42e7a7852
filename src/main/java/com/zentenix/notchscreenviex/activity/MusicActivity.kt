/*
 * A settings screen for the music notch that keeps each option in NotchPreferences or
 * AppPreferences, shows it as a switch image, and draws a preview of the notch in the saved colors
 * and style. Toggles that affect the running overlay also update it directly, but only while
 * MyAccesibilityService.holder reports a connected service. When the main music switch needs a
 * missing permission, the screen opens system settings and waits for the user to return. It polls
 * with a Handler for the accessibility service, or uses a ContentObserver for
 * notification-listener access. Once access is granted, it restarts MainActivity, brings this
 * screen back to the front and stamps lastLaunchTime, so onBackPressed ignores presses for the
 * next two seconds.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.facebook.ads.NativeAdLayout
import app.notch2.AppRepository
import app.notch2.CallOverlayController
import app.notch2.IslandAnimator
import app.notch2.buildNotchBackground
import app.notch2.MediaArtUpdater
import app.notch2.NotchLayoutHolder
import app.notch2.NotchLayoutHelper
import app.notch2.QuickToggleHelper
import app.notch2.RotationAnimator
import app.recorder.AnimationTracker
import app.recorder.AppPreferences
import app.recorder.StringResolver
import app.recorder.SystemSettingsHelper
import app.nativead.NativeBannerHelper
import app.ads.ConnectionDialog
import app.notification.NotificationAccessObserver
import viewbinding.ActivityMusicBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicActivity : BaseActivity() {

    /**
     * Assigned once in onCreate; every later access goes through ?. so the class never
     * dereferences it directly.
     */
    var binding: ActivityMusicBinding? = null
        private set
    /**
     * Main-looper handler passed to NotificationAccessObserver, so its change callbacks and the
     * checkNotificationAccess call they trigger run on the UI thread.
     */
    private val mainHandler = Handler()
    /**
     * Polling task created by scheduleServiceCheck and reposted by relaunchIfServiceEnabled;
     * together with a null handler it marks that no accessibility check is pending.
     */
    private var restartRunnable: Runnable? = null
    private var notificationObserver: NotificationAccessObserver? = null
    private var handler: Handler? = null
    /**
     * Gap between accessibility-service checks, so the poll runs about twice per second while the
     * user is in settings.
     */
    private val retryDelayMs: Long = 500

    /**
     * The lazy lookups resolve on first use, so none of these views may be touched before
     * setContentView in onCreate.
     */
    val premiumIcon by lazy { findViewById<LottieAnimationView>(R.id.iconPremium) }

    // ── VIEWS ─────────────────────────────────────────────

    val albumAsBgSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchAlbumAsBg) }

    val volumeAdjustSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchVolumeAdjust) }
    val rotateMusicIcon by lazy { findViewById<ImageView>(R.id.imgToRotateMusic) }
    val rotationOnLayout by lazy { findViewById<LinearLayout>(R.id.layoutStyleRotationOn) }
    val rotationOffLayout by lazy { findViewById<LinearLayout>(R.id.layoutStyleRotationOff) }
    val rotationOnSwitch by lazy { findViewById<ImageView>(R.id.imgSelectRotationOn) }
    val rotationOffSwitch by lazy { findViewById<ImageView>(R.id.imgSelectRotationOff) }
    val audioOnlySwitch by lazy { findViewById<ImageView>(R.id.imgSwitchOnlyShowWithAudio) }
    val fastForwardSwitch by lazy { findViewById<ImageView>(R.id.imgSwitchFastForward) }
    val blockAppsLayout by lazy { findViewById<LinearLayout>(R.id.llBlockMusicApps) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMusicBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)

        // enableEdgeToEdge lets content draw under the system bars, so the root is padded by the
        // bar insets; returning the insets unconsumed lets child views still see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
            )
            insets
        }

        // Failures here are swallowed so the screen still opens; every later use of the holder
        // checks isConnected() and service first.
        try {
            MyAccesibilityService.holder.initialize(applicationContext)
        } catch (_: Exception) {
        }

        binding?.btnBack?.setOnClickListener {
            onBackPressed()
        }

        AnimationTracker.attachPressFeedback(binding?.btnBack)

        // Picks one banner path in order: the country check first, then the store name containing
        // "google", then containing "fb", and otherwise the image banner; any exception leaves the
        // ad area as inflated.
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                NativeBannerHelper.showBanner(
                    this,
                    findViewById(R.id.parentYandNative),
                    findViewById(R.id.frameYandNative)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()
                    .contains("google")
            ) {
                NativeAdHelper.showUnifiedBannerAd(
                    this,
                    findViewById(R.id.framSmall),
                    findViewById(R.id.rlBanner)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()
                    .contains("fb")
            ) {
                AdBannerHelper2.loadBannerAd(
                    this,
                    findViewById(R.id.relFasBanner),
                    findViewById(R.id.framefbattach),
                    findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                )
            } else {
                AdBannerHelper2.showImageBanner(
                    this,
                    findViewById(R.id.rlBanner),
                    findViewById(R.id.framSmall)
                )
            }
        } catch (_: Exception) {
        }

        // Banner ad
        BannerAdManager.showBanner(
            this,
            findViewById(R.id.cardBAnner),
            findViewById(R.id.admobBanner),
            findViewById(R.id.cardFbanner),
            findViewById(R.id.bannerAdfbcontainer),
            findViewById(R.id.parentYandBanner),
            findViewById(R.id.frameYandBanner),
            true
        )

        // ── LISTENERS ──

        blockAppsLayout.setOnClickListener { onBlockAppsClick() }
        premiumIcon.setOnClickListener { onPremiumIconClick() }
        // Set on opening; onMusicSwitchClick clears it again just before sending the user to a
        // permission screen or dialog.
        MainActivity.isRatingShown = true
        binding?.imgMusicSwitch?.setOnClickListener { onMusicSwitchClick() }

        // Album as Background toggle
        albumAsBgSwitch.setImageResource(
            if (NotchPreferences.isAlbumAsMusicBg(this@MusicActivity))
                R.drawable.switch_on_new else R.drawable.switch_off_new
        )

        // Volume adjust toggle
        volumeAdjustSwitch.setImageResource(
            if (NotchPreferences.isAdjustVolumePressHold(this@MusicActivity))
                R.drawable.switch_on_new else R.drawable.switch_off_new
        )

        // Audio-only toggle
        audioOnlySwitch.setImageResource(
            if (NotchPreferences.isMusicAudioOnly(this@MusicActivity))
                R.drawable.switch_on_new else R.drawable.switch_off_new
        )

        // Fast forward toggle
        fastForwardSwitch.setImageResource(
            if (NotchPreferences.isShowFastForwardMusic(this@MusicActivity))
                R.drawable.switch_on_new else R.drawable.switch_off_new
        )

        // Also starts or stops the disc spin, so the preview matches the saved rotation choice
        // from the first frame.
        updateRotationIcons()
        rotationOnLayout.setOnClickListener { onRotationOnClick() }
        rotationOffLayout.setOnClickListener { onRotationOffClick() }
        volumeAdjustSwitch.setOnClickListener { onVolumeAdjustClick() }
        audioOnlySwitch.setOnClickListener { toggleAudioOnly() }

        // Show fast forward / rewind buttons only when enabled
        if (NotchPreferences.isShowFastForwardMusic(this@MusicActivity)) {
            binding?.imgFastForward?.visibility = View.VISIBLE
            binding?.imgFastRewind?.visibility = View.VISIBLE
        } else {
            binding?.imgFastForward?.visibility = View.GONE
            binding?.imgFastRewind?.visibility = View.GONE
        }

        fastForwardSwitch.setOnClickListener { onFastForwardClick() }
        albumAsBgSwitch.setOnClickListener { onAlbumAsBgClick() }

        // Reads colors and style from preferences and paints the preview; applyNotchStyle inside
        // it may replace the background with album art.
        applyNotchColors()

        // This icon spins at one turn per 6 seconds whatever the rotation setting is; only
        // imgMusicDisc follows the preference.
        startSpin(rotateMusicIcon, 6000L)

        // Runs on lifecycleScope, so the fetch is cancelled with the activity; the count label is
        // rewritten by updateAppCount on success, and onResume rewrites it on each return as well.
        AppRepository.load(
            scope = lifecycleScope,
            countFetch = { AppRepository.musicApps(this) },
            onAppCountResult = { updateAppCount(it) },
            onError = { onLaunchError(it) }
        )
    }

    /**
     * For example, after a relaunch stamped at 10000 ms, a press at 11500 ms is dropped (1500 <
     * 2000) and one at 12100 ms goes through. Cleanup runs only for presses that are not dropped.
     */
    override fun onBackPressed() {
        // Ignore back presses right after this screen was relaunched
        if (SystemClock.elapsedRealtime() - lastLaunchTime < 2000) return
        super.onBackPressed()
        cancelPendingCheck()
        unregisterNotificationObserver()
    }

    /**
     * Both cleanups also run here, because the screen can end without a back press while a poll or
     * observer is still registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelPendingCheck()
        unregisterNotificationObserver()
    }

    private fun onBlockAppsClick() {
        MyAppIsland.logAnalyticsEvent(this, "MusicScreen", "BlockAppsClick")

        // The next screen opens through the callback passed to showAd; its String argument is
        // ignored.
        BannerAdManager.getOrCreateInstance().showAd(this, ::openBlockAppsScreen)
    }

    private fun openBlockAppsScreen(unused: String?) {
        startActivity(Intent(this, MusicBlockAppsActivity::class.java))
    }

    /**
     * Premium needs a connection; offline users get a dialog instead of the screen.
     */
    private fun onPremiumIconClick() {
        MyAppIsland.logAnalyticsEvent(this, "MusicScreen", "PremiumIconClick")

        if (NetworkUtils.isNetworkConnected(this)) {
            val intent = Intent(this, PremiumActivity::class.java)
            startActivity(intent)
        } else {
            ConnectionDialog.showDialog(this)
        }
    }

    /**
     * With both permissions granted, the handler just flips "isMusicEnabled" (default true), and
     * turning it on also enables the island. Otherwise it routes the user by which permission is
     * missing. Both missing opens PermissionActivity tagged "music". Only accessibility missing
     * shows the accessibility dialog. Only notification access missing opens listener settings.
     */
    private fun onMusicSwitchClick() {
        MyAppIsland.logAnalyticsEvent(this@MusicActivity, "MusicScreen", "SwitchClick")

        if (SystemSettingsHelper.isNotchAccessibilityEnabled(this) && NetworkUtils.isNotificationListenerEnabled(this)) {

            val current = AppPreferences.getBoolean(applicationContext, "isMusicEnabled", true)

            if (!current) {

                binding?.imgMusicSwitch?.setImageResource(R.drawable.switch_on_new)

                AppPreferences.saveBoolean(applicationContext, "isMusicEnabled", true)
                AppPreferences.setIslandEnabled(applicationContext, true)
                return
            } else {

                binding?.imgMusicSwitch?.setImageResource(R.drawable.switch_off_new)

                AppPreferences.saveBoolean(applicationContext, "isMusicEnabled", false)
                return
            }
        }

        // One entry per missing permission, so with two entries a count of 2 means both are
        // missing.
        val conditions = listOf(
            !SystemSettingsHelper.isNotchAccessibilityEnabled(this),
            !NetworkUtils.isNotificationListenerEnabled(this)
        )

        val trueCount = conditions.count { it }

        if (trueCount >= 2) {
            MainActivity.isRatingShown = false
            startActivity(
                Intent(this, PermissionActivity::class.java)
                    .putExtra("imfromact", "music")
            )
            return

        } else if (!SystemSettingsHelper.isNotchAccessibilityEnabled(this)) {
            MainActivity.isRatingShown = false

            AppPreferences.saveBoolean(applicationContext, "isMusicEnabled", true)
            AppPreferences.setIslandEnabled(applicationContext, true)
            showAccessibilityDialog()
            binding?.imgMusicSwitch?.setImageResource(R.drawable.switch_off_new)

        } else {

            if (NetworkUtils.isNotificationListenerEnabled(this)) {
                MainActivity.isRatingShown = false
                startActivity(
                    Intent(this, PermissionActivity::class.java)
                        .putExtra("imfromact", "music")
                )
                return
            } else {
                // Only notification access is missing. The observer is registered before settings
                // open, so the grant is detected while this screen is in the background.
                MainActivity.isRatingShown = false

                AppPreferences.saveBoolean(applicationContext, "isMusicEnabled", true)
                AppPreferences.setIslandEnabled(applicationContext, true)

                registerNotificationObserver()
                openNotificationListenerSettings(this)

                binding?.imgMusicSwitch?.setImageResource(R.drawable.switch_off_new)
            }
        }
    }

    /**
     * Saves the choice and refreshes the ticks and disc first, so the preference holds even when
     * the service is not connected. The live island is updated only when it is connected.
     */
    private fun onRotationOnClick() {
        NotchPreferences.setRotationEnabled(this, true)
        MyAppIsland.logAnalyticsEvent(this, "MusicScreen", "Rotation_On")
        updateRotationIcons()

        try {
            val holder = MyAccesibilityService.holder

            if (!holder.isConnected() || holder.service == null) return

            NotchLayoutHelper.updateCardRadius(this)

            // Gives CallOverlayController an AudioManager if it has none yet; an existing instance
            // is kept.
            if (CallOverlayController.getAudioManager() == null) {
                CallOverlayController.setAudioManager(
                    applicationContext.getSystemService(AUDIO_SERVICE) as? AudioManager
                )
            }

            // Each rotation starts only while its state reads 0: main at 9000 ms per turn,
            // secondary and third at 6000 ms. The third also depends on getTeam1ScoreStatus()
            // returning 0.
            if (holder.mainState == 0) {
                RotationAnimator.INSTANCE.startMainRotation(9000L, false)
            }

            if (holder.secondaryState == 0) {
                RotationAnimator.INSTANCE.startSecondaryRotation(6000L, false)
            }

            val cricketEnabled = NotchLayoutHolder.getTeam1ScoreStatus()

            if (cricketEnabled == 0) {
                RotationAnimator.INSTANCE.startThirdRotation(6000L, false)
            }

        } catch (ignored: Exception) {
        }
    }

    /**
     * Mirror of onRotationOnClick: it saves off, refreshes the icons, then stops all three
     * rotations with true when the service is connected.
     */
    private fun onRotationOffClick() {
        NotchPreferences.setRotationEnabled(this, false)
        MyAppIsland.logAnalyticsEvent(this, "MusicScreen", "Rotation_Off")
        updateRotationIcons()

        try {
            val holder = MyAccesibilityService.holder

            if (!holder.isConnected() || holder.service == null) return

            NotchLayoutHelper.updateCardRadius(this)

            RotationAnimator.INSTANCE.stopMainRotation(true)

            RotationAnimator.INSTANCE.stopSecondaryRotation(true)

            RotationAnimator.INSTANCE.stopThirdRotation(true)

        } catch (ignored: Exception) {
        }
    }

    /**
     * Flips the saved press-and-hold volume option and its switch image; nothing else on screen
     * depends on it.
     */
    private fun onVolumeAdjustClick() {

        if (NotchPreferences.isAdjustVolumePressHold(this)) {

            MyAppIsland.logAnalyticsEvent(this, "MusicScreen", "AdjustVolume_Off")
            NotchPreferences.setAdjustVolumePressHold(this, false)
            volumeAdjustSwitch.setImageResource(R.drawable.switch_off_new)

        } else {

            MyAppIsland.logAnalyticsEvent(this, "MusicScreen", "AdjustVolume_On")
            NotchPreferences.setAdjustVolumePressHold(this, true)
            volumeAdjustSwitch.setImageResource(R.drawable.switch_on_new)
        }
    }

    private fun onAlbumAsBgClick() {

        if (NotchPreferences.isAlbumAsMusicBg(this@MusicActivity)) {
            MyAppIsland.logAnalyticsEvent(this@MusicActivity, "MusicScreen", "SwitchAlbumAsBG_Off")
            NotchPreferences.setAlbumAsMusicBg(this@MusicActivity, false)
            albumAsBgSwitch.setImageResource(R.drawable.switch_off_new)
        } else {
            MyAppIsland.logAnalyticsEvent(this@MusicActivity, "MusicScreen", "SwitchAlbumAsBG_On")
            NotchPreferences.setAlbumAsMusicBg(this@MusicActivity, true)
            albumAsBgSwitch.setImageResource(R.drawable.switch_on_new)
        }
        // Called without arguments, so every style value is reread from preferences; with
        // album-as-background on, this shows the placeholder thumb instead of the drawn notch.
        applyNotchStyle()

        // This scope is not tied to the activity lifecycle, so the artwork push to the service can
        // finish after the screen closes.
        CoroutineScope(Dispatchers.Main).launch {
            loadAlbumBackground(this@MusicActivity)
        }
    }

    private fun onFastForwardClick() {
        if (NotchPreferences.isShowFastForwardMusic(this@MusicActivity)) {
            MyAppIsland.logAnalyticsEvent(this@MusicActivity, "MusicScreen", "FastForward_Off")
            NotchPreferences.setShowFastForwardMusic(this@MusicActivity, false)
            fastForwardSwitch.setImageResource(R.drawable.switch_off_new)
            binding?.imgFastForward?.visibility = View.GONE
            binding?.imgFastRewind?.visibility = View.GONE
        } else {
            MyAppIsland.logAnalyticsEvent(this@MusicActivity, "MusicScreen", "FastForward_On")
            NotchPreferences.setShowFastForwardMusic(this@MusicActivity, true)
            fastForwardSwitch.setImageResource(R.drawable.switch_on_new)
            binding?.imgFastForward?.visibility = View.VISIBLE
            binding?.imgFastRewind?.visibility = View.VISIBLE
        }
    }

    /**
     * Flips the audio-only option, then runs the watchdog so a connected service reruns its media
     * update with the new value.
     */
    private fun toggleAudioOnly() {
        if (NotchPreferences.isMusicAudioOnly(this@MusicActivity)) {
            MyAppIsland.logAnalyticsEvent(this@MusicActivity, "MusicScreen", "AudioOnly_Off")

            NotchPreferences.setMusicAudioOnly(this@MusicActivity, false)

            audioOnlySwitch.setImageResource(R.drawable.switch_off_new)

        } else {
            MyAppIsland.logAnalyticsEvent(this@MusicActivity, "MusicScreen", "AudioOnly_On")
            NotchPreferences.setMusicAudioOnly(this@MusicActivity, true)
            audioOnlySwitch.setImageResource(R.drawable.switch_on_new)

        }

        CoroutineScope(Dispatchers.Main).launch {
            serviceWatchdog()
        }
    }

    /**
     * The switch is drawn on only when all three hold: accessibility enabled, notification access
     * enabled, and "isMusicEnabled" true (default true). Any missing one draws it off whatever the
     * preference says.
     */
    private fun refreshSwitchStates() {

        val enabled = AppPreferences.getBoolean(
            applicationContext,
            "isMusicEnabled",
            true
        )

        if (SystemSettingsHelper.isNotchAccessibilityEnabled(this) &&
            NetworkUtils.isNotificationListenerEnabled(this) && enabled
        ) {
            binding?.imgMusicSwitch?.setImageResource(R.drawable.switch_on_new)
            return
        }

        binding?.imgMusicSwitch?.setImageResource(R.drawable.switch_off_new)
    }

    /**
     * Exactly one of the two ticks is shown. The disc spins at 9000 ms per turn when rotation is
     * on; when off it stops and resets to 0 degrees.
     */
    fun updateRotationIcons() {
        if (NotchPreferences.isRotationEnabled(this)) {
            rotationOnSwitch.setImageResource(R.drawable.tick_blue)
            rotationOffSwitch.setImageResource(R.drawable.untick_blue)
            binding?.imgMusicDisc?.let { startSpin(it, 9000L) }
        } else {
            rotationOnSwitch.setImageResource(R.drawable.untick_blue)
            rotationOffSwitch.setImageResource(R.drawable.tick_blue)
            binding?.imgMusicDisc?.let { stopSpin(it, true) }
        }
    }

    /**
     * Nulling handler makes any later repost through handler?. a no-op and forces
     * scheduleServiceCheck to build a fresh handler and runnable.
     */
    private fun cancelPendingCheck() {
        try {
            restartRunnable?.let { handler?.removeCallbacks(it) }
            handler = null
        } catch (ignored: Exception) {
        }
    }

    private fun unregisterNotificationObserver() {
        try {
            notificationObserver?.let { contentResolver.unregisterContentObserver(it) }
            notificationObserver = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes any pending check first, so repeated calls never stack two copies of the runnable. A
     * missing handler gets created along with a new runnable; otherwise the existing runnable is
     * reposted after retryDelayMs.
     */
    private fun scheduleServiceCheck() {
        try {
            restartRunnable?.let { handler?.removeCallbacks(it) }
        } catch (ignored: Exception) {
        }

        try {
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
                restartRunnable = Runnable { relaunchIfServiceEnabled(this@MusicActivity) }.also {
                    handler?.postDelayed(it, retryDelayMs)
                }
            } else {
                restartRunnable?.let { handler?.postDelayed(it, retryDelayMs) }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Runs every 500 ms until the accessibility setting is on and the holder has a service; each
     * miss reposts the same runnable.
     */
    private fun relaunchIfServiceEnabled(activity: MusicActivity) {
        val enabled = SystemSettingsHelper.isNotchAccessibilityEnabled(activity)
        val holder = MyAccesibilityService.holder

        if (enabled && holder.service != null) {
            // Stamped before the launches so onBackPressed ignores presses for the first two
            // seconds after this screen returns to the front.
            lastLaunchTime = SystemClock.elapsedRealtime()

            // MainActivity is brought up with CLEAR_TOP | SINGLE_TOP, then this screen is started
            // with REORDER_TO_FRONT so it ends up in front of it.
            val intent = Intent(activity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            activity.startActivity(intent)

            val intent2 = Intent(activity, MusicActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            activity.startActivity(intent2)

            activity.cancelPendingCheck()
        } else {
            activity.restartRunnable?.let {
                activity.handler?.postDelayed(it, activity.retryDelayMs)
            }
        }
    }

    /**
     * The check is scheduled before leaving the app so polling is already running while the user
     * is in settings.
     */
    private fun enableAccessibilityService(dialog: Dialog, v: View) {
        dialog.dismiss()
        scheduleServiceCheck()

        // Tries a vendor-specific accessibility action and falls back to the standard
        // accessibility settings action when no activity resolves it.
        var intent = Intent("com.samsung.accessibility.installed_service")
        if (intent.resolveActivity(packageManager) == null) {
            intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
        }

        val args = Bundle()
        // This service's component as package/class, put both as a direct extra and inside the
        // fragment-args bundle for settings screens that read these keys.
        val component = "$packageName/${MyAccesibilityService::class.java.name}"

        args.putString(":settings:fragment_args_key", component)
        intent.putExtra(":settings:fragment_args_key", component)
        intent.putExtra(":settings:show_fragment_args", args)

        // The toast shows only if the launch did not throw; a failed launch is swallowed and the
        // poll started above keeps running.
        try {
            startActivity(intent)
            Toast.makeText(
                this,
                StringResolver.resolve(this, R.string.installed_apps_dynamic_notch),
                Toast.LENGTH_LONG
            ).show()
        } catch (_: Exception) {
        }
    }

    /**
     * Observer callback: it does nothing until notification-listener access reads enabled, then
     * relaunches the same way as relaunchIfServiceEnabled and stops observing.
     */
    private fun checkNotificationAccess() {
        if (NetworkUtils.isNotificationListenerEnabled(this)) {
            lastLaunchTime = SystemClock.elapsedRealtime()

            var intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)

            intent = Intent(this, MusicActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            startActivity(intent)

            unregisterNotificationObserver()
        }
    }

    /**
     * Registers at most one observer; it watches the secure setting listing enabled notification
     * listeners, without descendant URIs.
     */
    private fun registerNotificationObserver() {
        try {
            if (notificationObserver == null) {
                notificationObserver = NotificationAccessObserver(mainHandler, this) {
                    checkNotificationAccess()
                }

                val uri: Uri = Settings.Secure.getUriFor("enabled_notification_listeners")
                contentResolver.registerContentObserver(uri, false, notificationObserver!!)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The switch is refreshed on every return because permissions may have changed in settings. On
     * the one manufacturer matched below it is checked again after 1000 ms as well.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (Build.MANUFACTURER == "Xiaomi") {
                refreshSwitchStates()
                Handler(Looper.getMainLooper()).postDelayed(
                    { refreshSwitchStates() },
                    1000L
                )
            } else {
                refreshSwitchStates()
            }
        } catch (_: Exception) {
        }

        try {
            // The premium icon is hidden while any feature reports enabled and shown otherwise; an
            // exception leaves its visibility unchanged.
            val isAnyEnabled = AppSettings.isAnyFeatureEnabled(this)

            if (isAnyEnabled) {
                premiumIcon.visibility = View.GONE
            } else {
                premiumIcon.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }

        // UPDATE BLOCKED APP COUNT
        val count = AppRepository.getAppCount()

        // The singular string is used only for exactly 1, so 0 and 2 both use the plural, for
        // example "2" followed by the plural string.
        val stringRes = if (count == 1) R.string.app else R.string.apps
        binding?.txtAppCount?.text = "$count ${StringResolver.resolve(this, stringRes)}"
    }

    private fun dismissDialog(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    /**
     * A centered, full-width, title-less dialog with a transparent window background and 0.82 dim.
     * It is shown only while the activity is not finishing, so a late call does not try to show it
     * on a closing window.
     */
    fun showAccessibilityDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_accessibility)

        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            params?.gravity = Gravity.CENTER
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.82f)
            attributes = params
        }

        dialog.findViewById<View>(R.id.txtPositive)?.setOnClickListener { v ->
            enableAccessibilityService(dialog, v)
        }

        dialog.findViewById<View>(R.id.txtNegative)?.setOnClickListener { v: View ->
            dismissDialog(
                dialog,
                v
            )
        }


        try {
            if (!isFinishing) {
                dialog.show()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The passed list is ignored; the label is rebuilt from AppRepository.getAppCount() with the
     * same singular/plural rule as onResume.
     */
    private fun updateAppCount(apps: List<Any?>) {

        val count = AppRepository.getAppCount()

        val stringRes = if (count == 1) R.string.app else R.string.apps

        binding?.txtAppCount?.text = "$count ${StringResolver.resolve(this, stringRes)}"
    }

    private fun onLaunchError(it: Exception) {
    }

    /**
     * Builds the settings intent with this app's FloatingNotifService component in both the direct
     * extra and the fragment-args bundle. It returns true only if building the intent throws.
     * Otherwise it launches with request code 1111, swallowing launch failures, and returns false.
     * The caller ignores the result and detects the grant through the observer.
     */
    fun openNotificationListenerSettings(context: Context): Boolean {
        var intent: Intent

        try {
            intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")

            val args = Bundle()
            args.putString(
                ":settings:fragment_args_key",
                packageName + "/" + FloatingNotifService::class.java.getName()
            )

            intent.putExtra(
                ":settings:fragment_args_key",
                packageName + "/" + FloatingNotifService::class.java.getName()
            )

            intent.putExtra(":settings:show_fragment_args", args)
        } catch (ex: Exception) {
            return true
        }

        try {
            startActivityForResult(intent, 1111)
        } catch (e: Exception) {
        }

        return false
    }

    // ── ROTATION LOOP ───────────────────────────────────────

    // The running animator is kept in the view's tag so it is started only once
    fun startSpin(view: ImageView, duration: Long) {

        // Tag key -10001 is shared with stopSpin; a running animator stored there makes repeat
        // calls return early.
        val existing = view.getTag(-10001) as? ObjectAnimator

        if (existing != null && existing.isRunning) {
            return
        }

        val anim = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f)

        anim.duration = duration
        anim.interpolator = LinearInterpolator()

        // A linear interpolator with infinite repeats gives constant speed, for example one full 0
        // to 360 degree turn every 9 seconds for 9000L.
        anim.repeatCount = ObjectAnimator.INFINITE

        anim.start()

        view.setTag(-10001, anim)
    }

    /**
     * Clearing the tag lets the next startSpin build a new animator. With reset false, the view
     * keeps whatever angle it stopped at.
     */
    fun stopSpin(view: ImageView, reset: Boolean = true) {

        val anim = view.getTag(-10001) as? ObjectAnimator

        anim?.cancel()

        if (reset) {
            view.rotation = 0f
        }

        view.setTag(-10001, null)
    }

    // ── VECTOR TINT ──────────────────────────────────────────────

    fun applyNotchColors() {
        // Color.parseColor throws IllegalArgumentException on a malformed stored string, so every
        // saved color must be a valid hex form; the notch falls back to "#000000" when unset.
        val notchColor = Color.parseColor(
            AppPreferences.getString(applicationContext, "NotchColor", "#000000")
        )
        val textColor = Color.parseColor(
            AppPreferences.getNotchTextColorValue(applicationContext)
        )
        val notchStyle =
            AppPreferences.getInt(applicationContext, "keyNotchStyle", 1)
        val isBorderEnable = AppPreferences.getBoolean(
            applicationContext,
            "isBigNotchBorderEnabled",
            false
        )
        val borderColor = AppPreferences.getString(
            applicationContext,
            "notchExpandedBorderColorKey",
            "#FFFF00FF"
        )

        // One tint built from the text color is shared by the controls, the progress bar and,
        // through setTextColor, the preview labels.
        val tint = android.content.res.ColorStateList.valueOf(textColor)

        binding?.imgPreviewNext?.imageTintList = tint
        binding?.imgPreviewPlay?.imageTintList = tint
        binding?.imgPreviewPrevious?.imageTintList = tint

        binding?.imgFastRewind?.imageTintList = tint
        binding?.imgFastForward?.imageTintList = tint
        binding?.imgFastRewind?.imageTintList = tint

        binding?.txtPreviewTitle?.setTextColor(textColor)
        binding?.txtPreviewArtist?.setTextColor(textColor)
        binding?.txtPreviewElapsed?.setTextColor(textColor)
        binding?.txtPreviewDuration?.setTextColor(textColor)

        binding?.progressPreview?.progressTintList = tint

        // The values just read are passed in so applyNotchStyle does not read the same preferences
        // again.
        applyNotchStyle(notchStyle, notchColor, isBorderEnable, borderColor)

        // Alpha 102 of 255 is about 40%, so a white text color 0xFFFFFFFF gives a track of
        // 0x66FFFFFF.
        val trackColor = ColorUtils.setAlphaComponent(textColor, 102)

        binding?.progressPreview?.progressBackgroundTintList =
            android.content.res.ColorStateList.valueOf(trackColor)

        // Applies the same disc rule as updateRotationIcons, so either call leaves the spin
        // matching the saved setting.
        if (NotchPreferences.isRotationEnabled(applicationContext)) {
            binding?.imgMusicDisc?.let { startSpin(it, 9000) }
        } else {
            binding?.imgMusicDisc?.let { stopSpin(it) }
        }
    }

    // ── BACKGROUND ───────────────────────────────────────────────

    fun applyNotchStyle(
        notchStyle: Int? = null,
        notchColor: Int? = null,
        isBorderEnable: Boolean? = null,
        borderColorHex: String? = null
    ) {

        // Album-as-background takes priority and returns before any style value is read; the real
        // artwork reaches the service through loadAlbumBackground.
        if (NotchPreferences.isAlbumAsMusicBg(applicationContext)) {
            binding?.layoutNotchPreview?.background = ContextCompat.getDrawable(
                applicationContext,
                R.drawable.img_music_holder_thumb_back
            )
            return
        }

        // Each null argument falls back to the same preference key and default that
        // applyNotchColors uses, so a call with no arguments gives the same result as one with
        // freshly read values.
        val style = notchStyle
            ?: AppPreferences.getInt(
                applicationContext,
                "keyNotchStyle",
                1
            )

        val color = notchColor
            ?: Color.parseColor(
                AppPreferences.getString(applicationContext, "NotchColor", "#000000")
            )

        val borderEnabled = isBorderEnable
            ?: AppPreferences.getBoolean(
                applicationContext,
                "isBigNotchBorderEnabled",
                false
            )

        val borderColor = borderColorHex
            ?: AppPreferences.getString(
                applicationContext,
                "notchExpandedBorderColorKey",
                "#FFFF00FF"
            )

        // The background is assigned from a coroutine on the main dispatcher rather than
        // synchronously.
        CoroutineScope(Dispatchers.Main).launch {
            binding?.layoutNotchPreview?.background = buildNotchBackground(
                applicationContext,
                R.drawable.bg_black_notch_notification,
                style,
                color,
                borderEnabled,
                borderColor
            )
        }
    }

    // ── SERVICE WATCHDOG ─────────────────────────────────────────

    private suspend fun serviceWatchdog() {
        // Does nothing unless the service is connected and bound; the update cycle and music-state
        // handling then run in that order, and any exception from either is swallowed.
        try {
            val holder = MyAccesibilityService.holder

            if (!holder.isConnected() || holder.service == null) return

            try {
                MediaArtUpdater.runUpdateCycle()
                IslandAnimator.handleMusicState()
            } catch (_: Exception) {
            }
        } catch (_: Exception) {
        }
    }

    // ── ALBUM BACKGROUND ─────────────────────────────────────────

    private suspend fun loadAlbumBackground(activity: MusicActivity) {
        // Returns silently when the service is not connected. Otherwise it fetches the artwork,
        // then the session's package name, then that package's icon, each on the IO dispatcher in
        // that order, and applies them on the caller's main context.
        try {
            val holder = MyAccesibilityService.holder

            if (!holder.isConnected() || holder.service == null) return

            val bitmap = withContext(Dispatchers.IO) {
                fetchAlbumBitmap()
            }

            val packageName = withContext(Dispatchers.IO) {
                fetchTrackTitle()
            }

            val icon = withContext(Dispatchers.IO) {
                fetchAppIcon(activity, packageName)
            }

            MediaArtUpdater.applyArtToViews(
                activity.applicationContext,
                bitmap,
                icon,
                true
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Null when there is no music session or when fetching throws, so applyArtToViews receives a
     * null bitmap in both cases.
     */
    private fun fetchAlbumBitmap(): Bitmap? {
        return try {
            MediaArtUpdater.musicSession?.fetchArtwork()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns the package name reported by the music session, which fetchAppIcon uses to look up
     * the icon; it is null without a session.
     */
    private fun fetchTrackTitle(): String? {
        return MediaArtUpdater.musicSession?.getPackageNameOrEmpty()
    }

    /**
     * A null package name or an unknown package gives null instead of an exception.
     */
    private fun fetchAppIcon(context: Context, packageName: String?): Drawable? {
        return try {
            packageName?.let {
                context.packageManager?.getApplicationIcon(it)
            }
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        @JvmField
        var lastLaunchTime: Long = 0
    }

}
