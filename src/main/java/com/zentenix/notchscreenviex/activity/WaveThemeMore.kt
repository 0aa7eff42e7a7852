/*
 * Runs a settings screen where twelve theme tiles each open ShowWaveThemeActivity with a numeric
 * themeType, a switch records and starts ChargingService, an auto-wake image toggles a stored
 * flag, and a dialog stores a timeout code from 1 to 4. The stored theme, service flag and timeout
 * are read from IslandSettings and NotchPreferences in onCreate and onResume to redraw the
 * selection marks, switch images and timeout label. Turning the service on goes through
 * checkAllPermissions, whose dialogs lead to requestOverlayPermission. That method opens a MIUI or
 * system permission screen and starts a 300 ms polling chain that reopens this activity once the
 * permission shows up, while onActivityResult and onResume re-check the state on return. Theme and
 * animation navigation happen only inside the callback handed to BannerAdManager.showAd.
 */
package com.zentenix.notchscreenviex.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.nativead.NativeBannerHelper
import app.notch2.QuickToggleHelper
import app.recorder.IslandSettings
import app.recorder.ServiceChecker
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.service.ChargingService
import com.zentenix.notchscreenviex.showAct.ShowWaveThemeActivity
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.facebook.ads.NativeAdLayout
import ui.SwitchViewUtils
import viewbinding.WaveThemeMoreBinding

class WaveThemeMore : AppCompatActivity() {

    /**
     * Created in onCreate. Every read goes through ?., so a null store reads as "service off" and
     * as the owl fallback theme.
     */
    var themeStore: IslandSettings? = null
    /**
     * Drawable resource id of the stored theme, re-read in onCreate and onResume and used only to
     * pick which selection mark is visible.
     */
    var currentTheme = 0
    lateinit var binding : WaveThemeMoreBinding
    /**
     * The lock-screen poll's handler and task. A null handler is what marks the chain as stopped:
     * scheduling builds both only when the handler is null, and cancelling sets it back to null,
     * so any later re-post through ?. does nothing.
     */
    var permissionPollHandler: Handler? = null
    var permissionPollTask: Runnable? = null
    val pollDelayMs = 300L
    /**
     * One request code is shared by the MIUI permission editor and the overlay settings screen, so
     * onActivityResult treats a return from either the same way.
     */
    val overlayRequestCode = 9999
    /**
     * Same handler-and-task pairing and null-handler rule as the lock-screen poll, applied to the
     * overlay permission.
     */
    var overlayPollHandler: Handler? = null
    var overlayPollTask: Runnable? = null
    val overlayPollDelayMs = 300L
    /**
     * elapsedRealtime stamp written each time a poll reopens this screen after a grant.
     */
    var lastRestartTime = 0L
    /**
     * Keeps the current timeout dialog so a new one can replace a showing one and the choice
     * handlers can dismiss it.
     */
    var timeoutDialog: Dialog? = null
    var chargingSwitchPending = false
    /**
     * The binding is inflated and set as content before any lookup, because the lazy view
     * properties below resolve through findViewById on first use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeStore = IslandSettings(this)
        binding = WaveThemeMoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Pads the root by the system bar insets, because enableEdgeToEdge lets content draw under
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.main),
            ::applySystemBarPadding
        )
        // Falls back to R.drawable.owl only when the store or its stored value is null.
        currentTheme = themeStore?.getNtTheme() ?: R.drawable.owl
        showSelectedTheme(currentTheme)
        // The image follows the stored auto-wake flag, and handleAutoWakeToggle keeps the two in
        // step after each tap.
        SwitchViewUtils.setSwitchState(
            autoWakeSwitch, NotchPreferences.isChargingAutoWake(this)
        )
        autoWakeSwitch.setOnClickListener {
            handleAutoWakeToggle(it)
        }
        customAnimationLayout.setOnClickListener {
            handleChargingAnimationClick(it)
        }

        // Picks exactly one ad layout in order: the country check first, then a store name
        // containing "google", then one containing "fb", otherwise the image banner. Any exception
        // is swallowed, so the screen still opens with no ad.
        try {
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                val parentYandNative = findViewById<RelativeLayout>(R.id.parentYandNative)
                val frameYandNative = findViewById<FrameLayout>(R.id.frameYandNative)
                NativeBannerHelper.showBanner(this, parentYandNative, frameYandNative)
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().contains("google")) {
                val rlTemplateNativeAd = findViewById<FrameLayout>(R.id.framSmall)
                val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                NativeAdHelper.showUnifiedBannerAd(
                    this, rlTemplateNativeAd, rlBanner
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().contains("fb")) {
                val relFasBanner = findViewById<RelativeLayout>(R.id.relFasBanner)
                val framefbattach = findViewById<FrameLayout>(R.id.framefbattach)
                val nativelayfbsLayout = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                AdBannerHelper2.loadBannerAd(
                    this, relFasBanner, framefbattach, nativelayfbsLayout
                )
            } else {
                val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                val framSmall = findViewById<FrameLayout>(R.id.framSmall)
                AdBannerHelper2.showImageBanner(this, rlBanner, framSmall)
            }
        } catch (ignored: Exception) {
        }

        // BannerAdManager.showBanner runs on every device and sits outside the try above, so an
        // exception from it is not swallowed.
        val cardBAnner = findViewById<RelativeLayout>(R.id.cardBAnner)
        val admobBanner = findViewById<FrameLayout>(R.id.admobBanner)
        val cardFbanner = findViewById<RelativeLayout>(R.id.cardFbanner)
        val bannerAdfbcontainer = findViewById<FrameLayout>(R.id.bannerAdfbcontainer)
        val parentYandBanner = findViewById<RelativeLayout>(R.id.parentYandBanner)
        val frameYandBanner = findViewById<FrameLayout>(R.id.frameYandBanner)
        BannerAdManager.showBanner(
            this,
            cardBAnner, admobBanner,
            cardFbanner, bannerAdfbcontainer,
            parentYandBanner, frameYandBanner, true
        )

        // Binding buttons are nullable, so a layout without a given button simply leaves that tile
        // without a listener.
        binding.btnTheme1?.setOnClickListener {
            handleTheme1Click(it)
        }
        binding.btnTheme2?.setOnClickListener {
            handleTheme2Click(it)
        }
        binding.btnTheme3?.setOnClickListener {
            handleTheme3Click(it)
        }
        binding.btnTheme4?.setOnClickListener {
            handleTheme4Click(it)
        }
        binding.btnTheme5?.setOnClickListener {
            handleTheme5Click(it)
        }
        binding.btnTheme6?.setOnClickListener {
            handleTheme6Click(it)
        }
        binding.btnTheme7?.setOnClickListener {
            handleTheme7Click(it)
        }
        binding.btnTheme8?.setOnClickListener {
            handleTheme8Click(it)
        }
        binding.btnTheme9?.setOnClickListener {
            handleTheme9Click(it)
        }
        binding.btnTheme10?.setOnClickListener {
            handleTheme10Click(it)
        }
        binding.btnTheme11?.setOnClickListener {
            handleTheme11Click(it)
        }
        binding.btnTheme12?.setOnClickListener {
            handleTheme12Click(it)
        }
        // Back goes through the normal back handling, which finishes this screen unless something
        // else intercepts it.
        binding.btnBack?.setOnClickListener {
            onBackPressed()
        }
        // The main service switch. Its image is also set by checkAllPermissions,
        // startChargingService and updateChargingSwitch.
        binding.imgSwitchCharging?.setOnClickListener {
            handleChargingSwitchClick(it)
        }
        // Opens a fresh timeout dialog each time; showTimeoutDialogSafely first dismisses any
        // dialog that is still showing.
        alwaysOnBatteryLayout.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "TimeoutPress")
            showTimeoutDialogSafely()
        }

        // Codes 1, 2 and 3 map to 5, 15 and 25 seconds. Every other value, including 4 from the
        // "never" choice and a value never set, falls into the else branch. For example, a stored
        // 2 shows after_15_seconds.
        val savedTimeout = NotchPreferences.getBatteryScreenTimeout(this)
        when (savedTimeout) {
            1 -> timeoutText.text = StringResolver.getLocalizedString(this, R.string.after_5_seconds)
            2 -> timeoutText.text = StringResolver.getLocalizedString(this, R.string.after_15_seconds)
            3 -> timeoutText.text = StringResolver.getLocalizedString(this, R.string.after_25_seconds)
            else -> timeoutText.text = StringResolver.getLocalizedString(this, R.string.never)
        }
    }

    /**
     * Re-reads the theme and refreshes the switch each time the screen returns, for example after
     * a permission screen, so both reflect changes made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        currentTheme = themeStore?.getNtTheme() ?: R.drawable.owl
        showSelectedTheme(currentTheme)
        try {
            updateChargingSwitch()
            // On Xiaomi, a second refresh is posted 1000 ms later; on other devices it runs again
            // at once. An exception from the first refresh skips both.
            if (Build.MANUFACTURER == "Xiaomi") {
                Handler(Looper.getMainLooper()).postDelayed({ updateChargingSwitch() }, 1000)
            } else {
                updateChargingSwitch()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Both poll chains are cancelled first, so no queued check can restart this screen after it is
     * destroyed.
     */
    override fun onDestroy() {
        cancelMiuiPermissionPoll()
        cancelOverlayPermissionPoll()
        super.onDestroy()
    }

    /**
     * Every theme handler logs its own event and passes navigation to showAd. The activity starts
     * only if showAd invokes the callback, and the String it passes in is ignored.
     */
    private fun handleTheme1Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme1_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme1Selected
        )
    }

    /**
     * themeType is the only extra. It is 1 here, and the matching handlers below send 2 through
     * 12.
     */
    private fun onTheme1Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 1)
        startActivity(intent)
    }

    private fun handleTheme2Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme2_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme2Selected
        )
    }

    private fun onTheme2Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 2)
        startActivity(intent)
    }

    private fun handleTheme3Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme3_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme3Selected
        )
    }

    private fun onTheme3Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 3)
        startActivity(intent)
    }

    private fun handleTheme4Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme4_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme4Selected
        )
    }

    private fun onTheme4Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 4)
        startActivity(intent)
    }

    private fun handleTheme5Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme5_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme5Selected
        )
    }

    private fun onTheme5Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 5)
        startActivity(intent)
    }

    private fun handleTheme6Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme6_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme6Selected
        )
    }

    private fun onTheme6Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 6)
        startActivity(intent)
    }

    private fun handleTheme7Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme7_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme7Selected
        )
    }

    private fun onTheme7Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 7)
        startActivity(intent)
    }

    private fun handleTheme8Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme8_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme8Selected
        )
    }

    private fun onTheme8Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 8)
        startActivity(intent)
    }

    private fun handleTheme9Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme9_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme9Selected
        )
    }

    private fun onTheme9Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 9)
        startActivity(intent)
    }

    private fun handleTheme10Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme10_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme10Selected
        )
    }

    private fun onTheme10Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 10)
        startActivity(intent)
    }

    private fun handleTheme11Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme11_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme11Selected
        )
    }

    private fun onTheme11Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 11)
        startActivity(intent)
    }

    private fun handleTheme12Click(it: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "Theme12_AnimationClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onTheme12Selected
        )
    }

    private fun onTheme12Selected(theme: String?) {
        val intent = Intent(this, ShowWaveThemeActivity::class.java)
        intent.putExtra("themeType", 12)
        startActivity(intent)
    }

    /**
     * resultCode and data are not read; the live permission state decides. So leaving the settings
     * screen by back still starts the service if the grant went through.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == overlayRequestCode) {
            if (checkAllPermissions()) {
                startChargingService()
            }
        }
    }

    /**
     * Starts the service only when ServiceChecker reports it is not running, which avoids a second
     * start call. A failure inside the try is swallowed.
     */
    fun startChargingService() {
        try {
            if (!ServiceChecker.isServiceRunning(ChargingService::class.java, this)) {
                val si = Intent(this, ChargingService::class.java)
                startService(si)
            }
        } catch (ignored: Exception) {
        }
        // The stored flag, switch image and toast are updated even if the start above threw,
        // because the catch covers only the start.
        themeStore?.setService(true)
        binding.imgSwitchCharging?.setImageResource(R.drawable.switch_on_new)
        Toast.makeText(
            this, StringResolver.getLocalizedString(this, R.string.animation_service_start), Toast.LENGTH_LONG
        ).show()
    }

    /**
     * When checkAllPermissions fails, it has already set the image to off and shown a dialog, so
     * the stored flag is left unchanged.
     */
    private fun handleChargingSwitchClick(it: View?) {
        chargingSwitchPending = false
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "ChargingSwitchClick")
        if (checkAllPermissions(true)) {
            // Turning off changes only the stored flag, the image and the toast; this method makes
            // no stopService call.
            if (themeStore?.isService() == true) {
                themeStore?.setService(false)
                binding.imgSwitchCharging?.setImageResource(R.drawable.switch_off_new)
                Toast.makeText(
                    this,
                    StringResolver.getLocalizedString(this, R.string.animation_service_stop),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                startChargingService()
            }
        }
    }
    /**
     * Checks run in a fixed order, and the first failure wins. Each failure sets the switch image
     * to off, shows one dialog and returns false. On Xiaomi, the lock-screen check comes before
     * the overlay check, so a device missing both first sees only the lock-screen dialog, and the
     * overlay dialog appears on a later attempt. The argument is not read.
     */
    fun checkAllPermissions(isReqBatteryAnimation: Boolean = false): Boolean {
        val isXiaomi = Build.MANUFACTURER == "Xiaomi"
        if (isXiaomi && !StringResolver.hasLockScreenPermission(this)) {
            binding.imgSwitchCharging?.setImageResource(R.drawable.switch_off_new)
            showLockScreenPermissionDialog()
            return false
        }
        if (Build.MANUFACTURER == "Xiaomi" && !Settings.canDrawOverlays(this)) {
            binding.imgSwitchCharging?.setImageResource(R.drawable.switch_off_new)
            showOverlayPermissionDialog()
            return false
        }
        // Applies on every manufacturer, so on non-Xiaomi devices the overlay permission is the
        // only requirement.
        if (!Settings.canDrawOverlays(this)) {
            binding.imgSwitchCharging?.setImageResource(R.drawable.switch_off_new)
            showOverlayPermissionDialog()
            return false
        }
        return true
    }
    /**
     * The lazy lookup defers findViewById until first use, which comes after setContentView in
     * onCreate; a lookup while the object is being constructed would run before any content
     * exists.
     */
    val alwaysOnBatteryLayout: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.imgSwitchAlWaysOnBattery)
    }

    val timeoutText: TextView by lazy { findViewById<TextView>(R.id.tvChargingTimeout) }

    val customAnimationLayout: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.llCustomAnimation)
    }


    val autoWakeSwitch: ImageView by lazy {
        findViewById<ImageView>(R.id.imgSwitchAutoWakeChargingAnim)
    }

    /**
     * Called from onResume. It first starts ChargingService whenever it is not running, even if
     * the stored flag is off. It then sets the switch image from the flag and the permissions,
     * starting the service again when the image ends up on.
     */
    fun updateChargingSwitch() {
        try {
            if (!ServiceChecker.isServiceRunning(ChargingService::class.java, this)) {
                try {val si = Intent(this, ChargingService::class.java)
                startService(si)
                } catch (ignored: Exception) {
                }
            }
        } catch (ignored: Exception) {
        }


        try {
            // A flag that is false or unreadable (null store) shows the switch as off and skips
            // the permission checks.
            if (themeStore?.isService() != true) {
                binding.imgSwitchCharging?.setImageResource(R.drawable.switch_off_new)
                return
            }

            // On Xiaomi, the switch shows on only when both the overlay and the lock-screen checks
            // pass; elsewhere the overlay permission alone decides. For example, on Xiaomi with
            // overlay granted but the lock-screen check failing, the switch shows off even though
            // the stored flag is true.
            if (Build.MANUFACTURER == "Xiaomi") {
                if (Settings.canDrawOverlays(this) && StringResolver.hasLockScreenPermission(this)
                ) {
                    binding.imgSwitchCharging?.setImageResource(R.drawable.switch_on_new)
                    if (!ServiceChecker.isServiceRunning(ChargingService::class.java, this)) {val si = Intent(this, ChargingService::class.java)
                        startService(si)
                    }
                } else {
                    binding.imgSwitchCharging?.setImageResource(R.drawable.switch_off_new)
                }

            } else {
                if (Settings.canDrawOverlays(this)) {
                    binding.imgSwitchCharging?.setImageResource(R.drawable.switch_on_new)
                    if (!ServiceChecker.isServiceRunning(ChargingService::class.java, this)) {val si = Intent(this, ChargingService::class.java)
                        startService(si)
                    }
                } else {
                    binding.imgSwitchCharging?.setImageResource(R.drawable.switch_off_new)
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Uses the shared dialog_no_permission_on layout with overlay wording. Quit only closes the
     * dialog; Retry closes it and starts the permission request.
     */
    private fun showOverlayPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_no_permission_on, null)
        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()
        val window = dialog.window
        // The transparent window background lets the inflated layout's own shape be the only
        // visible frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnQuit = view.findViewById<TextView>(R.id.btnClickQuit)
        val txt1 = view.findViewById<TextView>(R.id.txt1)
        val txt = view.findViewById<TextView>(R.id.txt)
        val btnRetry = view.findViewById<TextView>(R.id.btnClickRetry)

        txt.text = StringResolver.getLocalizedString(this, R.string.overlay_permission_desc)
        txt1.text = StringResolver.getLocalizedString(this, R.string.draw_over_app)
        btnQuit.setOnClickListener { dialog.dismiss() }
        btnRetry.setOnClickListener {
            dialog.dismiss()
            requestOverlayPermission()
        }

        // Showing a dialog while the activity is finishing can fail to attach its window, so the
        // call is skipped in that case.
        if (!isFinishing) dialog.show()
    }

    /**
     * On Xiaomi, the lock-screen permission is requested before the overlay permission, and
     * nothing is opened when both are already granted. Other devices always go to the overlay
     * settings. The poll is scheduled before the screen is launched, so the chain is already
     * running when the user comes back.
     */
    private fun requestOverlayPermission() {
        try {
            if (Build.MANUFACTURER == "Xiaomi") {
                if (!StringResolver.hasLockScreenPermission(this)) {
                    scheduleMiuiPermissionPoll()
                    try {
                        AppOpenManager.setShowing(true)
                        // An explicit intent to the MIUI security center's permission editor,
                        // naming this package through extra_pkgname.
                        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        intent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        )
                        intent.putExtra("extra_pkgname", packageName)
                        startActivityForResult(intent, overlayRequestCode)
                    } catch (ignored: Exception) {
                        // If the editor cannot be launched, this stored flag is set. The MIUI poll
                        // scheduled above keeps running anyway.
                        NotchPreferences(this).setPermanentLockNotFound(true)
                    }
                } else if (!Settings.canDrawOverlays(this)) {
                    // Reached on Xiaomi only once the lock-screen check passes, so the two
                    // permissions are requested one after the other.
                    scheduleOverlayPermissionPoll()
                    openOverlaySettings()
                }
            } else {
                scheduleOverlayPermissionPoll()
                openOverlaySettings()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens the system overlay permission page for this package, started for result with the
     * shared request code, and then launches DrawOverPopupActivity straight after it. A failure at
     * any step is swallowed, so later steps are skipped without notice.
     */
    private fun openOverlaySettings() {
        try {
            AppOpenManager.setShowing(true)
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            val bundle = Bundle()
            // An empty Bundle is passed together with a string key as extras for the settings
            // screen to use; nothing reads them back here.
            intent.putExtra(":settings:fragment_args_key", "system_alert_window")
            intent.putExtra(":settings:show_fragment_args", bundle)
            startActivityForResult(intent, overlayRequestCode)
            val popupIntent = Intent(this, DrawOverPopupActivity::class.java)
            startActivity(popupIntent)
        } catch (ignored: Exception) {
        }
    }

    // Brings this screen back to the front once the lock-screen permission is granted, otherwise checks again later
    private fun checkMiuiPermissionPoll() {
        // The restart intent uses SINGLE_TOP with CLEAR_TOP, so an instance already in the task is
        // brought forward instead of a second copy being stacked. The chain is cancelled right
        // after.
        if (StringResolver.hasLockScreenPermission(this)) {
            lastRestartTime = SystemClock.elapsedRealtime()
            val restartIntent = Intent(this, WaveThemeMore::class.java)
            restartIntent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(restartIntent)
            cancelMiuiPermissionPoll()
        } else {
            // The re-post goes through the handler with ?., so once cancel has nulled the handler
            // the chain stops here without posting again.
            if (permissionPollTask != null) {
                permissionPollHandler?.postDelayed(
                    permissionPollTask!!,
                    pollDelayMs
                )
            }
        }
    }


    /**
     * Removes any pending check, creates the handler and task only when no handler exists, and
     * then posts a fresh check, so a call while a chain is already running keeps that chain going.
     */
    private fun scheduleMiuiPermissionPoll() {
        try {
            if (permissionPollTask != null) {
                permissionPollHandler?.removeCallbacks(permissionPollTask!!)
            }
        } catch (ignored: Exception) {
        }
        try {
            // The handler and task are built only when no handler exists, and the pending callback
            // was removed above, so at most one check stays queued at a time.
            if (permissionPollHandler == null) {
                permissionPollHandler = Handler(Looper.getMainLooper())
                permissionPollTask = Runnable { checkMiuiPermissionPoll() }
            }
            permissionPollHandler?.postDelayed(
                permissionPollTask!!,
                pollDelayMs
            )
        } catch (ignored: Exception) {
        }
    }


    /**
     * Same scheduling rule as the lock-screen poll: a call while a chain is running posts a
     * fresh check, so that chain keeps going.
     */
    private fun scheduleOverlayPermissionPoll() {
        try {
            if (overlayPollTask != null) overlayPollHandler?.removeCallbacks(overlayPollTask!!)
        } catch (ignored: Exception) {
        }

        try {
            // A handler that is non-null means the chain is live, so the existing task is reused
            // rather than a second Runnable being created.
            if (overlayPollHandler == null) {
                overlayPollHandler = Handler(Looper.getMainLooper())
                overlayPollTask = Runnable { checkOverlayPermissionPoll() }
            }
            overlayPollHandler?.postDelayed(overlayPollTask!!, overlayPollDelayMs)
        } catch (ignored: Exception) {
        }
    }

    // Brings this screen back to the front once the overlay permission is granted, otherwise checks again later
    private fun checkOverlayPermissionPoll() {
        // The grant test is only the overlay permission, so on Xiaomi this chain does not wait for
        // the lock-screen check.
        if (Settings.canDrawOverlays(this)) {
            lastRestartTime = SystemClock.elapsedRealtime()
            val restartIntent = Intent(this, WaveThemeMore::class.java)
            restartIntent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(restartIntent)
            cancelOverlayPermissionPoll()
        } else {
            if (overlayPollTask != null) overlayPollHandler?.postDelayed(
                overlayPollTask!!,
                overlayPollDelayMs
            )
        }
    }

    /**
     * Removes any queued check and then nulls the handler. The Runnable stays in its field, but
     * nothing can post it until a later schedule call builds a new handler and task.
     */
    private fun cancelMiuiPermissionPoll() {
        try {
            if (permissionPollTask != null) permissionPollHandler?.removeCallbacks(
                permissionPollTask!!
            )
            permissionPollHandler = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * Same teardown as the lock-screen poll, for the overlay chain; onDestroy calls both.
     */
    private fun cancelOverlayPermissionPoll() {
        try {
            if (overlayPollTask != null) overlayPollHandler?.removeCallbacks(
                overlayPollTask!!
            )
            overlayPollHandler = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * Same shared layout as the overlay dialog, with lock-screen wording and the
     * lock_Screen_background_per card made visible. Retry goes through requestOverlayPermission,
     * which on Xiaomi asks for the lock-screen permission first.
     */
    private fun showLockScreenPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_no_permission_on, null)
        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnQuit = view.findViewById<TextView>(R.id.btnClickQuit)
        val txt1 = view.findViewById<TextView>(R.id.txt1)
        val txt = view.findViewById<TextView>(R.id.txt)
        val btnRetry = view.findViewById<TextView>(R.id.btnClickRetry)
        val lockScreenBg = view.findViewById<CardView>(R.id.lock_Screen_background_per)

        txt.text = StringResolver.getLocalizedString(this, R.string.lock_screen_permission_desc)
        txt1.text = StringResolver.getLocalizedString(this, R.string.show_on_lock_screen)
        lockScreenBg.visibility = View.VISIBLE
        btnQuit.setOnClickListener { dialog.dismiss() }
        btnRetry.setOnClickListener {
            dialog.dismiss()
            requestOverlayPermission()
        }

        if (!isFinishing) dialog.show()
    }

    /**
     * Flips the stored flag and sets the image to match the new value. No permission check guards
     * this toggle.
     */
    private fun handleAutoWakeToggle(it: View?) {
        if (NotchPreferences.isChargingAutoWake(this)) {
            MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "AutoWakeAnim_Off")
            NotchPreferences.setChargingAutoWake(this, false)
            autoWakeSwitch.setImageResource(R.drawable.switch_off_new)
        } else {
            MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "AutoWakeAnim_On")
            NotchPreferences.setChargingAutoWake(this, true)
            autoWakeSwitch.setImageResource(R.drawable.switch_on_new)
        }
    }

    /**
     * Works like the theme tiles: the event is logged and AnimatorActivity opens only from the
     * showAd callback, whose String argument is unused.
     */
    private fun handleChargingAnimationClick(view: View?) {
        MyAppIsland.logAnalyticsEvent(this, "ChargingMoreScreen", "ChargingAnimationButtonClick")
        BannerAdManager.getOrCreateInstance().showAd(
            this,
            this::onChargingAnimationSelected
        )
    }

    private fun onChargingAnimationSelected(theme: String?) {
        val intent = Intent(this, AnimatorActivity::class.java)
        startActivity(intent)
    }

    /**
     * A new Dialog is built on every call, and the previous one is dismissed only if it is still
     * showing, so at most one timeout dialog is visible.
     */
    fun showTimeoutDialogSafely() {
        try {
            if (timeoutDialog != null && timeoutDialog!!.isShowing) {
                timeoutDialog?.dismiss()
            }
        } catch (ignored: Exception) {
        }

        // Requesting no title must come before setContentView, or the dialog window throws.
        timeoutDialog = Dialog(this)
        timeoutDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        timeoutDialog?.setContentView(R.layout.dialog_animation_timeout)
        timeoutDialog?.setCancelable(true)

        val dialogWindow = timeoutDialog?.window
        // Full-width, content-height window, centred, with the area behind dimmed to 0.82.
        dialogWindow?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        timeoutDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = dialogWindow?.attributes
        layoutParams?.gravity = Gravity.CENTER
        dialogWindow?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialogWindow?.setDimAmount(0.82f)
        dialogWindow?.attributes = layoutParams

        val imgCloseDialog = timeoutDialog?.findViewById<ImageView>(R.id.imgCloseDialog)
        val btnAfter5Sec = timeoutDialog?.findViewById<LinearLayout>(R.id.btnAfter5Sec)
        val btnAfter15Sec = timeoutDialog?.findViewById<LinearLayout>(R.id.btnAfter15Sec)
        val btnAfter25Sec = timeoutDialog?.findViewById<LinearLayout>(R.id.btnAfter25Sec)
        val btnNeverEndCharging =
            timeoutDialog?.findViewById<LinearLayout>(R.id.btnNeverEndCharging)

        val imgTick5Sec = timeoutDialog?.findViewById<ImageView>(R.id.imgTick5Sec)
        val imgTick15Sec = timeoutDialog?.findViewById<ImageView>(R.id.imgTick15Sec)
        val imgTick25Sec = timeoutDialog?.findViewById<ImageView>(R.id.imgTick25Sec)
        val imgTickNever = timeoutDialog?.findViewById<ImageView>(R.id.imgTickNever)

        // All ticks are hidden first, then exactly one is shown from the stored code. Any code
        // other than 1, 2 or 3 marks "never", matching the label mapping in onCreate.
        imgTick5Sec?.visibility = View.GONE
        imgTick15Sec?.visibility = View.GONE
        imgTick25Sec?.visibility = View.GONE
        imgTickNever?.visibility = View.GONE
        val selectedTimeout = NotchPreferences.getBatteryScreenTimeout(this)
        when (selectedTimeout) {
            1 -> imgTick5Sec?.visibility = View.VISIBLE
            2 -> imgTick15Sec?.visibility = View.VISIBLE
            3 -> imgTick25Sec?.visibility = View.VISIBLE
            else -> imgTickNever?.visibility = View.VISIBLE
        }
        // Closing only dismisses the dialog; the stored timeout stays as it was.
        imgCloseDialog?.setOnClickListener {
            closeTimeoutDialog(it)
        }
        // Each choice handler takes the three ticks to hide first and the tick to show fourth, so
        // the argument order changes from button to button.
        btnAfter5Sec?.setOnClickListener {
            selectAfter5Sec(
                imgTick15Sec,
                imgTick25Sec,
                imgTickNever,
                imgTick5Sec,
                it
            )
        }
        btnAfter15Sec?.setOnClickListener {
            selectAfter15Sec(
                imgTick5Sec,
                imgTick25Sec,
                imgTickNever,
                imgTick15Sec,
                it
            )
        }
        btnAfter25Sec?.setOnClickListener {
            selectAfter25Sec(
                imgTick5Sec,
                imgTick15Sec,
                imgTickNever,
                imgTick25Sec,
                it
            )
        }
        btnNeverEndCharging?.setOnClickListener {
            selectNeverTimeout(
                imgTick5Sec,
                imgTick15Sec,
                imgTick25Sec,
                imgTickNever,
                it
            )
        }

        // Skipped while the activity is finishing; any error from show is swallowed.
        try {
            if (!isFinishing) timeoutDialog?.show()
        } catch (ignored: Exception) {
        }
    }

    private fun closeTimeoutDialog(view: View?) {
        timeoutDialog?.dismiss()
    }

    /**
     * Updates the ticks, stores code 1, sets the label on the screen and then dismisses the
     * dialog. The view argument is not read.
     */
    private fun selectAfter5Sec(
        imgTick15Sec: ImageView?,
        imgTick25Sec: ImageView?,
        imgTickNever: ImageView?,
        imgTick5Sec: ImageView?,
        view: View
    ) {

        imgTick15Sec?.visibility = View.GONE
        imgTick25Sec?.visibility = View.GONE
        imgTickNever?.visibility = View.GONE
        imgTick5Sec?.visibility = View.VISIBLE
        MyAppIsland.logAnalyticsEvent(
            this, "ChargingMoreScreen", "AnimTimeoutDialog_5Sec"
        )

        // Code 1 is what onCreate and the dialog later map back to after_5_seconds.
        NotchPreferences.setBatteryScreenTimeout(this, 1)
        timeoutText.text = StringResolver.getLocalizedString(this, R.string.after_5_seconds)
        // The dismiss is posted to the main looper, so it runs after the current click dispatch
        // has returned rather than inside it.
        Handler(Looper.getMainLooper()).post {
            try {
                if (timeoutDialog != null) timeoutDialog!!.dismiss()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Same steps as the 5-second choice, storing code 2 for 15 seconds.
     */
    private fun selectAfter15Sec(
        imgTick5Sec: ImageView?,
        imgTick25Sec: ImageView?,
        imgTickNever: ImageView?,
        imgTick15Sec: ImageView?,
        view: View
    ) {

        imgTick5Sec?.visibility = View.GONE
        imgTick25Sec?.visibility = View.GONE
        imgTickNever?.visibility = View.GONE
        imgTick15Sec?.visibility = View.VISIBLE
        MyAppIsland.logAnalyticsEvent(
            this, "ChargingMoreScreen", "AnimTimeoutDialog_15Sec"
        )

        NotchPreferences.setBatteryScreenTimeout(this, 2)
        timeoutText.text = StringResolver.getLocalizedString(this, R.string.after_15_seconds)
        Handler(Looper.getMainLooper()).post {
            try {
                if (timeoutDialog != null) timeoutDialog!!.dismiss()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Same steps, storing code 3 for 25 seconds.
     */
    private fun selectAfter25Sec(
        imgTick5Sec: ImageView?,
        imgTick15Sec: ImageView?,
        imgTickNever: ImageView?,
        imgTick25Sec: ImageView?,
        view: View
    ) {
        imgTick5Sec?.visibility = View.GONE
        imgTick15Sec?.visibility = View.GONE
        imgTickNever?.visibility = View.GONE
        imgTick25Sec?.visibility = View.VISIBLE
        MyAppIsland.logAnalyticsEvent(
            this, "ChargingMoreScreen", "AnimTimeoutDialog_25Sec"
        )

        NotchPreferences.setBatteryScreenTimeout(this, 3)
        timeoutText.text = StringResolver.getLocalizedString(this, R.string.after_25_seconds)
        Handler(Looper.getMainLooper()).post {
            try {
                if (timeoutDialog != null) timeoutDialog!!.dismiss()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Same steps, storing code 4. The readers have no case for 4 and reach "never" through their
     * else branch.
     */
    private fun selectNeverTimeout(
        imgTick5Sec: ImageView?,
        imgTick15Sec: ImageView?,
        imgTick25Sec: ImageView?,
        imgTickNever: ImageView?,
        view: View
    ) {

        imgTick5Sec?.visibility = View.GONE
        imgTick15Sec?.visibility = View.GONE
        imgTick25Sec?.visibility = View.GONE
        imgTickNever?.visibility = View.VISIBLE
        MyAppIsland.logAnalyticsEvent(
            this, "ChargingMoreScreen", "AnimTimeoutDialog_Never"
        )
        NotchPreferences.setBatteryScreenTimeout(this, 4)

        timeoutText.text = StringResolver.getLocalizedString(this, R.string.never)
        Handler(Looper.getMainLooper()).post {
            try {
                if (timeoutDialog != null) timeoutDialog!!.dismiss()
            } catch (ignored: Exception) {
            }
        }
    }


    /**
     * Shows at most one of the twelve selection marks, and only when the stored type is
     * "newTheme". The argument is compared against drawable ids, not against the currentTheme
     * field.
     */
    fun showSelectedTheme(currentTheme2: Int) {
        // For any other stored type, including null from a missing store, every mark is hidden.
        var selectedSkin = themeStore?.getType()

        val viewList = listOf(
            binding.imgSelectedBg1,
            binding.imgSelectedBg6,
            binding.imgSelectedBg3,
            binding.imgSelectedNewWal2,
            binding.imgSelectedBg5,
            binding.imgSelectedNewWal1,
            binding.imgSelectedBg7,
            binding.imgSelectedBg8,
            binding.imgSelectedBg2,
            binding.imgSelectedBg4,
            binding.imgSelectedOwl,
            binding.imgSelectedNewWal3
        )

        // All marks are hidden before one is shown, so a theme that changed since the last call
        // leaves no stale mark behind.
        if (selectedSkin == "newTheme") {
            viewList.forEach { view ->
                view?.visibility = View.GONE
            }

            // For example, a stored R.drawable.owl shows only imgSelectedOwl. An id not listed
            // leaves all marks hidden, since the else branch only re-hides the first, which is
            // already hidden.
            when (currentTheme2) {
                R.drawable.bg_1 -> binding.imgSelectedBg1?.visibility = View.VISIBLE
                R.drawable.bg_6 -> binding.imgSelectedBg6?.visibility = View.VISIBLE
                R.drawable.bg_3 -> binding.imgSelectedBg3?.visibility = View.VISIBLE
                R.drawable.new_wal2 -> binding.imgSelectedNewWal2?.visibility = View.VISIBLE
                R.drawable.bg_5 -> binding.imgSelectedBg5?.visibility = View.VISIBLE
                R.drawable.new_wal1 -> binding.imgSelectedNewWal1?.visibility = View.VISIBLE
                R.drawable.bg_7 -> binding.imgSelectedBg7?.visibility = View.VISIBLE
                R.drawable.bg_8 -> binding.imgSelectedBg8?.visibility = View.VISIBLE
                R.drawable.bg_2 -> binding.imgSelectedBg2?.visibility = View.VISIBLE
                R.drawable.bg_4 -> binding.imgSelectedBg4?.visibility = View.VISIBLE
                R.drawable.owl -> binding.imgSelectedOwl?.visibility = View.VISIBLE
                R.drawable.new_wal3 -> binding.imgSelectedNewWal3?.visibility = View.VISIBLE
                else -> binding.imgSelectedBg1?.visibility = View.GONE
            }

        } else {
            viewList.forEach { view ->
                view?.visibility = View.GONE
            }
        }
    }
    /**
     * The root is padded by the system bar insets, and the insets are returned unconsumed, so
     * child views still receive them.
     */
    private fun applySystemBarPadding(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        return windowInsets
    }
}
