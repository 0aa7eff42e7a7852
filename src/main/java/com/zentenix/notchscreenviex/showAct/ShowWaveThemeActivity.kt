/*
 * Shows a full-screen charging screen. A wave view fills to the battery level, and the date and
 * percentage text use the saved font and color choices; the screen also lets the user apply the
 * wave theme it shows. onCreate reads the intent extras and the saved theme, then posts
 * refreshState, which picks the layout variant, reads the battery level, animates the wave and
 * starts the auto-close timer. The companion object keeps the open instance in currentActivity, so
 * battery and power events from elsewhere can update or close it. Applying a theme first passes
 * checkPermissions, which may open dialogs and settings pages; main-thread Handler loops poll
 * until a permission is granted, then relaunch the screens and call checkAndLaunchOverlay. Back
 * press and onDestroy cancel timers and animation, release the wake lock and drop the binding.
 */
package com.zentenix.notchscreenviex.showAct

import android.content.Context
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import eightbitlab.com.blurview.RenderScriptBlur
import com.zentenix.notchscreenviex.Models.BatteryInfo
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.WaveView
import com.zentenix.notchscreenviex.activity.DrawOverPopupActivity
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.WaveThemeCreateActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.ChargingService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.facebook.shimmer.ShimmerFrameLayout
import app.recorder.AppPreferences
import app.recorder.WaveThemePalette
import app.recorder.IslandSettings
import app.recorder.ServiceChecker
import app.recorder.StringResolver
import app.recorder.SystemSettingsHelper
import viewbinding.WaveThemeBinding
import eightbitlab.com.blurview.BlurView
import app.notch2.FontLoader
import java.text.SimpleDateFormat
import java.util.Calendar

class ShowWaveThemeActivity : AppCompatActivity() {

    /**
     * Set in onCreate and set to null in onBackPressed and onDestroy; every use goes through ?. so
     * calls made after cleanup do nothing.
     */
    private var binding: WaveThemeBinding? = null

    /**
     * Wave position as used by animateWaveTo, where 0.0 is full and 1.0 is empty (position = 1 -
     * level/100), so the first animation rises from an empty wave.
     */
    private var currentPercentage = 1.0f
    /**
     * Chosen by applyThemeLayout to match the visible layout variant; the animation and shimmer
     * methods act only on these two references, so applyThemeLayout must run before them.
     */
    private var currentShimmer: ShimmerFrameLayout? = null
    private var waveView: WaveView? = null
    /**
     * Loaded from the "click" preference in onCreate; 0 lets one tap close the screen, any other
     * value needs a double tap in handleBackPress.
     */
    private var clickCount: Int = 1
    /**
     * Times of the latest and previous taps, compared in handleBackPress to detect a double tap.
     */
    private var clickInterval: Long = 0L
    private var lastClickTime: Long = 0L
    private var isFromPreview: Boolean = false
    private var isFromService: Boolean = false
    private var keySguard: Boolean = false
    /**
     * Acquired in onCreate with a 5000 ms timeout and released early by autoClose, onBackPressed
     * or onDestroy when still held.
     */
    var wakeLock: PowerManager.WakeLock? = null

    var islandSettings: IslandSettings? = null

    /**
     * Kept so a new schedule or a back press can remove the pending close before it fires.
     */
    private var autoCloseHandler: Handler? = null
    private var autoCloseRunnable: Runnable? = null
    /**
     * Saved wallpaper resource of the current theme; onCreate resets it to the owl default when
     * the palette no longer lists it.
     */
    private var screenImg: Int = R.drawable.owl
    /**
     * From the "themeType" extra: 0 shows the saved theme, and any other value previews the theme
     * whose wallpaper WaveThemePalette.getWallpaperRes returns for it, with the edit and apply row
     * visible.
     */
    private var themeType: Int = 0
    var backShimmer: ShimmerFrameLayout? = null
    var backShimmer1: ShimmerFrameLayout? = null
    /**
     * Overlay permission polling loop; the handler is created on first use and set to null when
     * the loop ends, so the next request builds a fresh one.
     */
    private var overlayPermHandler: Handler? = null
    private var overlayPermRunnable: Runnable? = null
    /**
     * Lock-screen permission polling loop, built and torn down the same way as the overlay loop.
     */
    private var permissionCheckHandler: Handler? = null
    private var permissionCheckRunnable: Runnable? = null
    val overlayCheckDelay: Long = 1000L
    /**
     * Request codes matched in onActivityResult to recheck permissions when a settings page
     * returns.
     */
    private val overlayRequestCode: Int = 9999

    private val batteryRequestCode: Int = 8888

    private val permissionCheckDelay: Long = 1000L

    /**
     * Kept so a new level or a back press can cancel an animation that is still running.
     */
    private var waveAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WaveThemeBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        enableEdgeToEdge()
        // Edge-to-edge lets content draw under the system bars, so the root is padded by their
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val extras = intent.extras
        themeType = extras?.getInt("themeType") ?: 0
        isFromPreview = extras?.getBoolean("isPreview") ?: false
        // Read straight from the intent; only launches that set "fromservice" count as service
        // launches, and onPowerDisconnected closes only those.
        isFromService = intent.getBooleanExtra("fromservice", false)


        backShimmer = findViewById(R.id.back_shimmer)
        backShimmer1 = findViewById(R.id.back_shimmer1)

        // Fullscreen plus turn-screen-on lets the screen appear and light the display when it is
        // started while the device is dark.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        // Navigation is hidden with sticky immersive mode only for service launches; previews keep
        // the normal system bars.
        if (isFromService) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        // Event logging errors are swallowed so analytics can never stop the screen from opening.
        try {
            val category = "ChargingConnect"
            val event = "WaveAnimationScreenOpen"
            MyAppIsland.logEvent(this, category, event)
        } catch (e: Exception) {
        }

        val settings = IslandSettings(this)
        islandSettings = settings

        // Registers this instance so the companion's battery and power callbacks can reach it;
        // onBackPressed and onDestroy clear it again.
        currentActivity = this

        screenImg = settings.getNtTheme()

        // Fall back to the default theme when the saved one is no longer offered
        try {
            if (!WaveThemePalette.getThemeList().contains(screenImg)) {
                screenImg = R.drawable.owl
                // The font and both color indexes are reset with the wallpaper, so
                // applyThemeLayout reads defaults that match the fallback theme.
                islandSettings?.setNtTheme(screenImg)
                islandSettings?.setFont("font/font_1.ttf")
                islandSettings?.setNwColor(0)
                islandSettings?.setNtwTextColor(0)
            }
        } catch (e: Exception) {
        }



        // The label reads "applied" only when the saved type is "newTheme" and the saved wallpaper
        // equals the wallpaper of the type in the intent; otherwise it offers "apply".
        if (islandSettings?.getType() == "newTheme" && WaveThemePalette.getWallpaperRes(themeType) == screenImg) {
            binding?.txtApply?.text = StringResolver.getString(this, R.string.applied)
            binding?.checkIcon?.visibility = View.VISIBLE
        } else {
            binding?.txtApply?.text = StringResolver.getString(this, R.string.apply)
            binding?.checkIcon?.visibility = View.GONE
        }

        if (screenImg == -1) {
            permissionFlowActive = true
        }

        // The wake lock brightens and wakes the screen; its 5000 ms timeout releases it even if
        // none of the release paths runs.
        try {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "WaveTheme:Charging"
            )
            wakeLock?.acquire(5000L)
        } catch (e: Exception) {
        }


        val today = Calendar.getInstance()
        // The pattern gives the full weekday, a two-digit day and the month name in the default
        // locale, for example "Monday, 05 March".
        val formattedDate = SimpleDateFormat("EEEE, dd LLLL").format(today.time)

        binding?.tvDate?.text = formattedDate
        binding?.tvDate2?.text = formattedDate

        // Posted 100 ms later on the main looper, so the layout choice, battery read and wave
        // animation run after onCreate returns.
        Handler(Looper.getMainLooper()).postDelayed({
            refreshState()
        }, 100L)

        // inKeyguardRestrictedInputMode is true while the lock screen is shown; any failure counts
        // as unlocked.
        try {
            val systemService = getSystemService(Context.KEYGUARD_SERVICE)
            keySguard = if (systemService is KeyguardManager) {
                systemService.inKeyguardRestrictedInputMode()
            } else {
                false
            }
        } catch (e: Exception) {
            keySguard = false
        }

        // A missing preference yields 0, which makes a single tap close the screen.
        clickCount = AppPreferences.getInt(this, "click", 0)

        binding?.touchArea?.setOnClickListener { handleBackPress(it) }


        // BlurView blurs the content of the main root with radius 5 and clears each frame with the
        // window background; if setup fails, the box stays unblurred.
        try {
            val decorView = window.decorView
            val root = decorView.findViewById<ViewGroup>(R.id.main)
            val windowBackground = decorView.background
            // Blur box
            val blurView = findViewById<BlurView>(R.id.blure)
            blurView.setupWith(root, RenderScriptBlur(this))
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(5f)
        } catch (e: Exception) {
        }


        binding?.btnEdit?.setOnClickListener {
            openThemeEditor(it)
        }
        // The apply control goes through the permission check before the theme is saved.
        binding?.blurView?.setOnClickListener {
            handleOverlayButtonClick(it)
        }

    }


    /**
     * Picks the owl layout or the other layout, points waveView and currentShimmer at that
     * variant's views, then sets the gradient, wallpaper, font, text color and battery bar. One
     * try block covers all the steps, so an exception, for example from a bad color string, skips
     * every step after it.
     */
    private fun applyThemeLayout() {
        try {
            val fontStyle = islandSettings?.getFont() ?: "font/font_1.ttf"
            val fontColorIndex = islandSettings?.getNwColor() ?: 0
            val labelColorIndex = islandSettings?.getNtwTextColor() ?: 0

            // A preview decides by its theme's wallpaper, and the saved-theme screen by screenImg.
            // Example: themeType 0 with the owl saved shows layOwl, waveView1 and backShimmer1.
            if (themeType != 0) {
                val res = WaveThemePalette.getWallpaperRes(themeType)
                if (res == R.drawable.owl) {
                    binding?.layOwl?.visibility = View.VISIBLE
                    binding?.layOther?.visibility = View.GONE
                    waveView = binding?.waveView1
                    currentShimmer = backShimmer1
                } else {
                    binding?.layOwl?.visibility = View.GONE
                    binding?.layOther?.visibility = View.VISIBLE
                    waveView = binding?.waveView
                    currentShimmer = backShimmer
                }

            } else {
                if (screenImg == R.drawable.owl) {
                    binding?.layOwl?.visibility = View.VISIBLE
                    binding?.layOther?.visibility = View.GONE
                    waveView = binding?.waveView1
                    currentShimmer = backShimmer1
                } else {
                    binding?.layOwl?.visibility = View.GONE
                    binding?.layOther?.visibility = View.VISIBLE
                    waveView = binding?.waveView
                    currentShimmer = backShimmer
                }
            }

            waveView?.setGradientOrientation(false)

            // readColorValue returns one parsed Int for a single-color entry or the raw string
            // list for a gradient; null, from an index outside the palette, matches neither branch
            // and leaves the gradient as it was.
            val gradColors = readColorValue(fontColorIndex, 1)
            when (gradColors) {
                is Int -> {
                    waveView?.setGradientColors(gradColors)
                }
                is List<*> -> {
                    // Each entry is parsed with Color.parseColor; a non-string or malformed value
                    // throws and ends the whole layout pass through the outer catch.
                    val arr = gradColors.map { Color.parseColor(it as String) }.toIntArray()
                    waveView?.setGradientColors(*arr)
                }
            }


            val image = screenImg
            // A wallpaper id of 0 leaves the image unchanged; the edit and apply row is shown only
            // while previewing.
            if (image != 0) {
                if (themeType != 0) {
                    val finalRes = WaveThemePalette.getWallpaperRes(themeType)
                    binding?.imageView?.setImageResource(finalRes)
                    binding?.lnlEdtApp?.visibility = View.VISIBLE
                } else {
                    binding?.imageView?.setImageResource(image)
                    binding?.lnlEdtApp?.visibility = View.GONE
                }
            }

            applyFontAndColor(fontStyle, labelColorIndex)


            // The battery bar is styled by the same wallpaper that chose the layout, so both
            // follow the preview when there is one.
            val targetForBar = if (themeType != 0) {
                WaveThemePalette.getWallpaperRes(themeType)
            } else {
                screenImg
            }
            updateBatteryLevelBar(targetForBar)
        } catch (ex: Exception) {
        }
    }


    // Closes the screen after the delay chosen in the settings
    private fun scheduleAutoClose() {
        try {
            // Example: setting 2 closes after 15000 ms; any value other than 1, 2 or 3 disables
            // auto close.
            val delay = when (NotchPreferences.getBatteryScreenTimeout(this)) {
                1 -> 5000L
                2 -> 15000L
                3 -> 25000L
                else -> 0L
            }
            // Any earlier pending close is removed first, so each refreshState restarts the timer
            // instead of stacking closes.
            autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
            if (delay > 0L) {
                if (autoCloseHandler == null) {
                    autoCloseHandler = Handler(Looper.getMainLooper())
                }
                val runnable = Runnable { autoClose() }
                autoCloseRunnable = runnable
                autoCloseHandler?.postDelayed(runnable, delay)
            }
        } catch (_: Exception) {
        }
    }

    private fun autoClose() {
        // Only the saved-theme screen closes itself, through onBackPressed and its cleanup; a
        // preview stays open, but its wake lock is still released.
        if (themeType == 0) {
            onBackPressed()
        }
        try {
            val wl = wakeLock
            if (wl != null && wl.isHeld) {
                wl.release()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Called from refreshState and from the companion's battery updates; both percentage labels
     * are written because updateBatteryLevelBar shows one or the other.
     */
    private fun updateBatteryText(level: Int) {
        try {
            binding?.tvPer?.text = "$level%"
            binding?.tvPer2?.text = "$level%"
            animateWaveTo(level)
        } catch (_: Exception) {
        }
    }

    /**
     * Tries the sticky ACTION_BATTERY_CHANGED broadcast (registerReceiver with a null receiver
     * only returns the last broadcast), then ChargingService.batteryLevel, then the cached
     * "last_battery_level", then 50. Each valid reading is cached. Example: sticky level -1 and
     * service "72" stores and returns 72.
     */
    private fun readBatteryLevel(): Int {
        return try {
            val batteryStatus = registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )

            val stickyLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            // EXTRA_LEVEL is used directly as a percentage, without EXTRA_SCALE; values outside
            // 0..100 fall through to the next source.
            if (stickyLevel in 0..100) {
                islandSettings?.putInt("last_battery_level", stickyLevel)
                return stickyLevel
            }

            val fallbackLevel = ChargingService.batteryLevel?.toIntOrNull() ?: -1
            if (fallbackLevel in 0..100) {
                islandSettings?.putInt("last_battery_level", fallbackLevel)
                fallbackLevel
            } else {
                islandSettings?.getInt("last_battery_level", 50) ?: 50
            }
        } catch (e: Exception) {
            islandSettings?.getInt("last_battery_level", 50) ?: 50
        }
    }

    /**
     * The order matters: the layout is applied first so animateWaveTo targets the right views,
     * then the level is shown, then the close timer starts.
     */
    public fun refreshState() {
        applyThemeLayout()
        val level = readBatteryLevel()
        updateBatteryText(level)
        scheduleAutoClose()
    }

    // Without the "click" preference one tap closes the screen, otherwise a double tap
    private fun handleBackPress(view: View?) {
        // Taps do nothing while a theme is previewed.
        if (themeType == 0) {
            if (clickCount == 0) {
                onBackPressed()
            } else {
                // The previous tap time moves down before the new one is taken. Example: taps at
                // 1000 and 1200 ms differ by 200 < 250, so both reset to 0 and the screen closes;
                // taps 400 ms apart do not, and the second becomes the new baseline.
                lastClickTime = clickInterval
                clickInterval = System.currentTimeMillis()
                if (clickInterval - lastClickTime < 250) {
                    lastClickTime = 0
                    clickInterval = 0
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Marks the permission flow active before opening the editor with the same theme type.
     */
    private fun openThemeEditor(view: View?) {
        MyAppIsland.logEvent(this, "Home", "ThemeEdit_ButtonClick")
        permissionFlowActive = true
        val intent = Intent(this, WaveThemeCreateActivity::class.java)
        intent.putExtra("themeType", themeType)
        startActivity(intent)
    }

    /**
     * Starts ChargingService when ServiceChecker reports it is not running; start failures are
     * ignored, so the service flag and the theme are still saved.
     */
    fun checkAndLaunchOverlay() {
        if (!ServiceChecker.isServiceEnabled(ChargingService::class.java, this)) {
            try {
                startService(Intent(this, ChargingService::class.java))
            } catch (e: Exception) {
            }
        }
        islandSettings?.setService(true)
        applyTheme()
    }

    /**
     * When checkPermissions fails, it has already shown a dialog or request; only the shared
     * MainActivity flag is cleared here.
     */
    private fun handleOverlayButtonClick(view: View?) {
        if (!checkPermissions()) {
            MainActivity.permissionsGranted = false
        } else {
            checkAndLaunchOverlay()
        }
    }

    /**
     * Opens the system overlay permission page for this package, passing the package name under
     * the settings fragment-argument keys. DrawOverPopupActivity is started right after it; the
     * result returns through onActivityResult with overlayRequestCode.
     */
    private fun openOverlaySettings() {
        try {
            val intent = Intent(
                "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + applicationContext.packageName)
            )
            val args = Bundle()
            args.putString(":settings:fragment_args_key", packageName)
            intent.putExtra(":settings:fragment_args_key", packageName)
            intent.putExtra(":settings:show_fragment_args", args)
            startActivityForResult(intent, overlayRequestCode)
            startActivity(Intent(this, DrawOverPopupActivity::class.java))
        } catch (e: Exception) {

        }
    }

    /**
     * A preview saves its theme's wallpaper, and the saved-theme screen re-saves the current theme
     * (owl when settings are missing). The type is set to "newTheme", which onCreate checks for
     * the applied label.
     */
    private fun applyTheme() {
        var wallpaperRes = 0
        if (themeType != 0) {
           wallpaperRes = WaveThemePalette.getWallpaperRes(themeType)
        } else {
            wallpaperRes = islandSettings?.getNtTheme() ?: R.drawable.owl
        }
        islandSettings?.setNtTheme(wallpaperRes)
        islandSettings?.setType("newTheme")
        binding?.txtApply?.text = StringResolver.getString(this, R.string.applied)
        binding?.checkIcon?.visibility = View.VISIBLE
        Toast.makeText(this, StringResolver.getString(this, R.string.theme_applied), Toast.LENGTH_SHORT).show()
    }


    fun animateWaveTo(targetPercentage: Int) {
        try {
            // Converts a level to a wave position: 0% gives 1.0, 75% gives 0.25, 100% gives 0.0;
            // levels outside 0..100 are clamped first.
            val endPos = 1.0f - (targetPercentage.coerceIn(0, 100) / 100f)

            val startPos = currentPercentage
            val waveHeight = waveView?.height?.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels


            // An unchanged position returns early, so a repeated level does not restart the
            // shimmer or the blink.
            if (endPos == startPos) return

            // The old animator, shimmer and blink are stopped so two animations never drive the
            // wave at once; the shimmer and blink start again near the end of the new run.
            waveAnimator?.cancel()

            currentShimmer?.stopShimmer()

            waveView?.clearAnimation()

            var shimmerStarted = false

            val animator = ValueAnimator.ofFloat(startPos, endPos).apply {
                // Every move takes 5 s regardless of distance.
                duration = 5000L

                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    waveView?.setWaveXAxisPositionMultiplier(value)
                    currentPercentage = value

                    // Progress is measured as a percentage of the distance in either direction.
                    // Example: from 1.0 to 0.28 (72%), value 0.2944 gives (1 - 0.2944) / 0.72 *
                    // 100 = 98, which starts the shimmer.
                    val progressToTarget = when {
                        endPos == startPos -> 100f
                        endPos > startPos -> (value - startPos) / (endPos - startPos) * 100f
                        else -> (startPos - value) / (startPos - endPos) * 100f
                    }

                    // Show the shimmer once the wave has nearly reached its target
                    if (progressToTarget >= 98f && !shimmerStarted) {
                        // The local flag keeps later frames from restarting the shimmer and blink
                        // once they have begun.
                        shimmerStarted = true

                        updateShimmerHeight(targetPercentage)
                        startBlinkAnimation()
                    }
                }
            }
            animator.start()
            waveAnimator = animator

        } catch (e: Exception) {
            // Fallback: just set position without animation
            val endPos = 1.0f - (targetPercentage.coerceIn(0, 100) / 100f)
            waveView?.setWaveXAxisPositionMultiplier(endPos)
            currentPercentage = endPos
            updateShimmerHeight(targetPercentage)
            startBlinkAnimation()
        }
    }

    /**
     * Fades the wave between full and 40% opacity, 1.5 s each way, without end until
     * clearAnimation in animateWaveTo or onBackPressed stops it.
     */
    private fun startBlinkAnimation() {
        try {
            waveView?.clearAnimation()
            val blink = AlphaAnimation(1f, 0.4f).apply {
                duration = 1500L
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            }
            waveView?.startAnimation(blink)
        } catch (e: Exception) {
        }
    }

    /**
     * Sizes the shimmer to the filled part of the wave. Example: 60% of a 1000 px view gives 600
     * px; before layout, when the view height is 0, the display height stands in. Returns early
     * when no variant has been chosen.
     */
    private fun updateShimmerHeight(batteryPercentage: Int) {
        try {
            if (currentShimmer == null) return

            val waveHeight = waveView?.height?.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels

            val clamped = batteryPercentage.coerceIn(0, 100)
            val fillHeight = (clamped / 100f) * waveHeight

            val newShimmerHeight = (fillHeight.toInt())

            currentShimmer?.layoutParams = currentShimmer?.layoutParams?.apply {
                height = newShimmerHeight
            }
            currentShimmer?.requestLayout()

            currentShimmer?.visibility = View.VISIBLE
            currentShimmer?.startShimmer()

        } catch (e: Exception) {
        }
    }

    private fun applyFontAndColor(fontStyle: String, fontColorIndex: Int) {
        try {
            // The same typeface goes to all seven text views of both layout variants.
            val tf = FontLoader.loadTypeface(this, fontStyle)

            binding?.tvDate?.typeface = tf
            binding?.tvTime?.typeface = tf
            binding?.tvPer?.typeface = tf
            binding?.tvDate2?.typeface = tf
            binding?.tvPer2?.typeface = tf
            binding?.tvTime2?.typeface = tf
            binding?.tvStatus?.typeface = tf

            val colorVal = readColorValue(fontColorIndex, 2)
            // A single text color comes back as an Int; a list uses its first entry; null, an
            // index outside the palette, falls back to white.
            val colorInt: Int = when (colorVal) {
                is Int -> colorVal
                is List<*> -> Color.parseColor(colorVal.firstOrNull() as? String ?: "#FFFFFF")
                else -> Color.WHITE
            }

            binding?.tvDate?.setTextColor(colorInt)
            binding?.tvTime?.setTextColor(colorInt)
            binding?.tvPer?.setTextColor(colorInt)
            binding?.tvDate2?.setTextColor(colorInt)
            binding?.tvTime2?.setTextColor(colorInt)
            binding?.tvPer2?.setTextColor(colorInt)
            binding?.tvStatus?.setTextColor(colorInt)

        } catch (e: Exception) {
        }
    }


    /**
     * Checks in a fixed order: the lock-screen permission when Build.MANUFACTURER matches the
     * vendor string, then overlay, then battery optimization. The first missing one shows its
     * dialog or request and returns false. isfrombuttonclick only controls the battery request;
     * the dialogs appear either way.
     */
    fun checkPermissions(isfrombuttonclick: Boolean = true): Boolean {
        if (Build.MANUFACTURER == "Xiaomi" && !StringResolver.isLockScreenPermitted(this)) {
            showLockScreenPermissionDialog()
            return false
        }
        if (Build.MANUFACTURER == "Xiaomi" && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog()
            return false
        }
        if (!Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog()
            return false
        }
        if (SystemSettingsHelper.isIgnoringBatteryOptimizations2(this) == false) {
            if (isfrombuttonclick) {
                requestBatteryOptimization()
            }
            return false
        }
        return true
    }

    /**
     * Retry dismisses the dialog and runs requestOverlayPermission; the isFinishing check keeps a
     * dialog from being attached to a closing activity.
     */
    private fun showOverlayPermissionDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
            builder.setView(inflate)
            builder.setCancelable(true)

            val create = builder.create()
            create.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnClickQuit = inflate.findViewById<TextView>(R.id.btnClickQuit)
            val txt1 = inflate.findViewById<TextView>(R.id.txt1)
            val txt = inflate.findViewById<TextView>(R.id.txt)
            val btnClickRetry = inflate.findViewById<TextView>(R.id.btnClickRetry)

            val resolver = StringResolver

            txt.text = resolver.getString(this,R.string.overlay_permission_desc)
            txt1.text = resolver.getString(this,R.string.draw_over_app)
            btnClickQuit.setOnClickListener { dismissDialog(create, it) }
            btnClickRetry.setOnClickListener {
                retryOverlayPermission(create, this, it)
            }

            if (!isFinishing) create.show()
        } catch (e: Exception) {
        }
    }

    private fun dismissDialog(dialog: AlertDialog, view: View?) {
        dialog.dismiss()
    }

    fun retryOverlayPermission(dialog: AlertDialog, activity: ShowWaveThemeActivity, view: View?) {
        dialog.dismiss()
        activity.requestOverlayPermission()
    }

    /**
     * Uses the same layout as the overlay dialog, with the lock-screen card made visible and
     * lock-screen texts. Retry also goes to requestOverlayPermission, which sends matching-vendor
     * devices to the lock-screen path first.
     */
    private fun showLockScreenPermissionDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
            builder.setView(inflate)
            builder.setCancelable(true)

            val alertDialog = builder.create()
            val window = alertDialog.window

            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnClickQuit = inflate.findViewById<TextView>(R.id.btnClickQuit)
            val txt1 = inflate.findViewById<TextView>(R.id.txt1)
            val txt = inflate.findViewById<TextView>(R.id.txt)
            val btnClickRetry = inflate.findViewById<TextView>(R.id.btnClickRetry)
            val cardView = inflate.findViewById<CardView>(R.id.lock_Screen_background_per)

            val resolver = StringResolver

            txt.text = resolver.getString(this,R.string.lock_screen_permission_desc)
            txt1.text = resolver.getString(this,R.string.show_on_lock_screen)
            btnClickQuit.setOnClickListener {
                dismissDialogClick(alertDialog, it)
            }
            cardView.visibility = View.VISIBLE
            btnClickRetry.setOnClickListener {
                retryPermissionAfterDismiss(alertDialog, this, it)
            }
            if (!isFinishing) {
                alertDialog.show()
            }
        } catch (e: Exception) {
        }
    }

    private fun dismissDialogClick(dialog: AlertDialog, view: View?) {
        dialog.dismiss()
    }

    fun retryPermissionAfterDismiss(dialog: AlertDialog, activity: ShowWaveThemeActivity, view: View?) {
        dialog.dismiss()
        activity.requestOverlayPermission()
    }

    // Polls until the overlay permission is granted, then brings this screen back
    private fun recheckOverlayPermission() {
        if (Settings.canDrawOverlays(this)) {
            // Records the relaunch time in the companion, as relaunchIfPermitted does.
            lastLaunchElapsed = SystemClock.elapsedRealtime()
            val intent = Intent(this, MainActivity::class.java)
            // This intent reopens the main screen, and the next one brings this screen back with the
            // same theme type.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)

            val intent2 = Intent(this, ShowWaveThemeActivity::class.java)
            // REORDER_TO_FRONT brings an existing instance of this screen forward instead of
            // stacking a new one, with the same theme type.
            intent2.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent2.putExtra("themeType", themeType)
            startActivity(intent2)
            // The flag is cleared before the remaining permissions are checked, which may start
            // another request and set it again.
            permissionFlowActive = false
            if (!checkPermissions()) {
                MainActivity.permissionsGranted = false
            } else {
                checkAndLaunchOverlay()
            }
            cancelOverlayCheck()

            return
        }

        // Not yet granted: the same runnable is posted again after overlayCheckDelay, so the loop
        // runs until the permission appears or cancelOverlayCheck removes it.
        overlayPermRunnable?.let { r ->
            overlayPermHandler?.postDelayed(r, overlayCheckDelay)
        }
    }

    /**
     * Setting the handler to null makes the next scheduleOverlayCheck build a new handler and
     * runnable.
     */
    private fun cancelOverlayCheck() {
        try {
            overlayPermRunnable?.let { r -> overlayPermHandler?.removeCallbacks(r) }
            overlayPermHandler = null
        } catch (_: Exception) {
        }
    }


    /**
     * Has three paths. Other vendors poll and open overlay settings. A matching vendor without
     * lock-screen permission polls that permission and opens the vendor permission editor,
     * recording when the editor cannot be started. A matching vendor with that permission gets
     * overlay settings if still needed, otherwise the theme is applied.
     */
    private fun requestOverlayPermission() {
        permissionFlowActive = true
        if (Build.MANUFACTURER != "Xiaomi") {
            scheduleOverlayCheck()
            openOverlaySettings()
            return
        }

        if (!StringResolver.isLockScreenPermitted(this)) {
            schedulePermissionCheck()

            try {
                val intent2 = Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                    setClassName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"
                    )
                    putExtra("extra_pkgname", packageName)
                }
                startActivityForResult(intent2, overlayRequestCode)
            } catch (e: Exception) {
                NotchPreferences(this).setPermanentLockNotFound(true)
            }

            return
        }

        if (!Settings.canDrawOverlays(this)) {
            scheduleOverlayCheck()
            openOverlaySettings()
        } else {
            checkAndLaunchOverlay()
        }
    }

    /**
     * Works like scheduleOverlayCheck for the lock-screen loop. The runnable is created in the
     * same step as the handler, so it is set whenever a handler exists.
     */
    private fun schedulePermissionCheck() {
        try { permissionCheckRunnable?.let { r -> permissionCheckHandler?.removeCallbacks(r) } } catch (_: Exception) {}

        try {
            if (permissionCheckHandler == null) {
                permissionCheckHandler = Handler(Looper.getMainLooper())
                permissionCheckRunnable = Runnable { permissionCheckCallback() }
            }
            permissionCheckHandler?.postDelayed(
                permissionCheckRunnable!!,
                permissionCheckDelay
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Any pending check is removed first, so a second request does not add a parallel loop.
     */
    private fun scheduleOverlayCheck() {
        try {
            overlayPermRunnable?.let { r -> overlayPermHandler?.removeCallbacks(r) }
        } catch (_: Exception) {
        }

        try {
            // The pending check was removed above and is posted again, so repeated requests keep
            // one loop going.
            if (overlayPermHandler == null) {
                overlayPermHandler = Handler(Looper.getMainLooper())
                overlayPermRunnable = Runnable { recheckOverlayPermission() }
            }
            overlayPermHandler?.postDelayed(overlayPermRunnable!!, overlayCheckDelay)
        } catch (e: Exception) {
        }
    }

    /**
     * Polls every permissionCheckDelay ms until the lock-screen permission is reported, then hands
     * over to relaunchIfPermitted.
     */
    private fun permissionCheckCallback() {
        if (StringResolver.isLockScreenPermitted(this)) {
            relaunchIfPermitted()
        } else {
            permissionCheckRunnable?.let { r -> permissionCheckHandler?.postDelayed(r, permissionCheckDelay) }
        }
    }

    /**
     * Works like the success branch of recheckOverlayPermission for the lock-screen path: it
     * reopens MainActivity, brings this screen forward with the same theme type, rechecks the
     * remaining permissions and ends the loop.
     */
    private fun relaunchIfPermitted() {
        lastLaunchElapsed = SystemClock.elapsedRealtime()

        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        val intent2 = Intent(this, ShowWaveThemeActivity::class.java)
        intent2.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent2.putExtra("themeType", themeType)
        startActivity(intent2)


        if (!checkPermissions()) {
            MainActivity.permissionsGranted = false
        } else {
            checkAndLaunchOverlay()
        }

        cancelPermissionCheck()
    }

    private fun cancelPermissionCheck() {
        try {
            permissionCheckRunnable?.let { r ->
                permissionCheckHandler?.removeCallbacks(r)
            }
            permissionCheckHandler = null
        } catch (_: Exception) { }
    }

    /**
     * Has three styles. new_wal3 uses the second battery group and hides the status text. The
     * listed wallpapers use the first group on an owl_theme card. Any other wallpaper uses the
     * first group on a black card. Example: saved owl with themeType 0 takes the middle branch.
     */
    fun updateBatteryLevelBar(walDr: Int) {
        try {
            if (walDr == R.drawable.new_wal3) {
                binding?.cardView?.visibility = View.VISIBLE
                binding?.batteryGroup?.visibility = View.GONE
                binding?.tvPer?.visibility = View.GONE
                binding?.batteryGroup2?.visibility = View.VISIBLE
                binding?.tvPer2?.visibility = View.VISIBLE
                binding?.tvStatus?.visibility = View.GONE
                binding?.cardView?.setCardBackgroundColor(resources.getColor(R.color.owl_theme))
            } else if (walDr == R.drawable.bg_2 ||
                walDr == R.drawable.bg_3 ||
                walDr == R.drawable.bg_4 ||
                walDr == R.drawable.bg_5 ||
                walDr == R.drawable.bg_7 ||
                walDr == R.drawable.new_wal1 ||
                walDr == R.drawable.owl
            ) {
                binding?.cardView?.visibility = View.VISIBLE
                binding?.batteryGroup2?.visibility = View.GONE
                binding?.tvPer2?.visibility = View.GONE
                binding?.batteryGroup?.visibility = View.VISIBLE
                binding?.tvPer?.visibility = View.VISIBLE
                binding?.tvStatus?.visibility = View.VISIBLE
                binding?.cardView?.setCardBackgroundColor(resources.getColor(R.color.owl_theme))
            } else {
                binding?.cardView?.visibility = View.VISIBLE
                binding?.batteryGroup2?.visibility = View.GONE
                binding?.tvPer2?.visibility = View.GONE
                binding?.batteryGroup?.visibility = View.VISIBLE
                binding?.tvPer?.visibility = View.VISIBLE
                binding?.tvStatus?.visibility = View.VISIBLE
                binding?.cardView?.setCardBackgroundColor(resources.getColor(R.color.black))
            }
        } catch (_: Exception) { }
    }

    /**
     * Opens the system prompt only when the app is not already exempt. A failure, for example when
     * no activity handles the action, turns off later battery checks through SystemSettingsHelper.
     */
    private fun requestBatteryOptimization() {
        try {
            val intent = Intent()
            val pkg = packageName
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(pkg)) {
                intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                intent.data = Uri.parse("package:" + pkg)
                startActivityForResult(intent, batteryRequestCode)
            }
        } catch (e: Exception) {

            SystemSettingsHelper.setBatteryCheckEnabled(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both request codes rerun checkPermissions, which may show the next missing permission,
        // so the user steps through them one at a time until checkAndLaunchOverlay runs.
        if (requestCode == overlayRequestCode || requestCode == batteryRequestCode) {
            if (requestCode == batteryRequestCode && Build.MANUFACTURER == "Xiaomi") {
                // For the battery request on a matching-vendor device, the recheck waits 1000 ms
                // and requires the exemption before checking the rest.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (SystemSettingsHelper.isIgnoringBatteryOptimizations2(this) && checkPermissions()) {
                        checkAndLaunchOverlay()
                    }
                }, 1000L)
            } else {
                if (checkPermissions()) {
                    checkAndLaunchOverlay()
                }
            }
        }
    }

    /**
     * Cleans up like onDestroy before finishing. Once binding is null, any later binding access
     * does nothing.
     */
    override fun onBackPressed() {
        try {
            // remove callbacks, cancel animator, hide shimmer
            autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
            waveAnimator?.cancel()
            currentShimmer?.stopShimmer()
            currentShimmer?.visibility = View.GONE

            // release wakelock safely
            try {
                val wl = wakeLock
                if (wl != null) {
                    try {
                        if (wl.isHeld) wl.release()
                    } catch (_: Exception) { }
                }
            } catch (_: Exception) { }

            // cleanup references
            binding = null
            // Clearing the registration stops the companion's battery and power callbacks from
            // reaching this closing instance.
            currentActivity = null
            autoCloseHandler = null
            autoCloseRunnable = null
            waveAnimator = null
            currentShimmer = null
        } catch (_: Exception) { }

        // call super after cleanup
        super.onBackPressed()
    }

    /**
     * Example: the entry ["#FF0000"] returns one Int; a two-entry list returns the list itself; an
     * unknown type or an index outside the palette returns null. Color.parseColor throws on a
     * malformed single entry.
     */
    fun readColorValue(index: Int, type: Int): Any? {
        val colors: List<String>? = when (type) {
            1 -> WaveThemePalette.getWaveColors().getOrNull(index)
            2 -> WaveThemePalette.getTextColors().getOrNull(index)
            else -> null
        }
        if (colors == null) return null
        return if (colors.size == 1) {
            Color.parseColor(colors[0])
        } else {
            colors
        }
    }


    /**
     * Repeats the back-press cleanup; if onBackPressed already ran, the fields are null and the
     * isHeld check stops a second wake lock release.
     */
    override fun onDestroy() {
        try {
            // remove callbacks, cancel animator, hide shimmer
            autoCloseRunnable?.let { autoCloseHandler?.removeCallbacks(it) }
            waveAnimator?.cancel()
            currentShimmer?.stopShimmer()
            currentShimmer?.visibility = View.GONE

            // release wakelock safely
            try {
                val wl = wakeLock
                if (wl != null) {
                    try {
                        if (wl.isHeld) wl.release()
                    } catch (_: Exception) { }
                }
            } catch (_: Exception) { }

            // cleanup references
            binding = null
            currentActivity = null
            autoCloseHandler = null
            autoCloseRunnable = null
            waveAnimator = null
            currentShimmer = null
        } catch (_: Exception) { }

        // call super after cleanup
        super.onDestroy()
    }

    /**
     * The shimmer is hidden when the screen stops; only updateShimmerHeight shows it again, when a
     * later wave animation nears its target.
     */
    override fun onStop() {
        try {
            currentShimmer?.stopShimmer()
            currentShimmer?.visibility = View.GONE
        } catch (_: Exception) { }
        super.onStop()
    }

    companion object {
        /**
         * Shared by every instance; only code in this class can assign it, and onCreate does so.
         */
        var currentActivity: Activity? = null
            private set

        /**
         * Set to the elapsedRealtime of a permission-flow relaunch and reset by clearState.
         */
        var lastLaunchElapsed = 0L
        /**
         * Set while the editor or a permission request is under way; cleared when the overlay
         * recheck succeeds or by clearState.
         */
        var permissionFlowActive = false

        /**
         * Forgets the open screen and the permission-flow marks, so a freshly started preview
         * begins from a clean static state.
         */
        fun clearState() {
            currentActivity = null
            lastLaunchElapsed = 0L
            permissionFlowActive = false
        }

        /**
         * The charger was unplugged: the charging screen started by the service closes; a preview
         * opened from the theme screens stays open.
         */
        fun onPowerDisconnected() {
            try {
                val act = getActivity() as? ShowWaveThemeActivity ?: return
                if (act.isFromService) {
                    act.runOnUiThread { act.finish() }
                }
            } catch (_: Exception) { }
        }

        /**
         * Finishes whichever instance is registered; the registration itself is cleared in that
         * instance's onDestroy.
         */
        fun finishActivity() {
            try {
                val current = getActivity()
                current?.finish()
            } catch (_: Exception) { }
        }

        fun getActivity(): Activity? = currentActivity

        /**
         * Reads the registration again when it runs, so an update posted just before the screen
         * closed finds no instance and does nothing.
         */
        private fun updateBatteryLevelOnUi(level: Int) {
            val activity = getActivity()
            if (activity is ShowWaveThemeActivity) {
                activity.updateBatteryText(level)
            }
        }

        /**
         * Derives the level through ChargingService.getBatteryLevel, using the registered activity
         * as context, and returns at once when no screen is open. An unparseable string becomes 50
         * and out-of-range values are dropped. Example: "85" shows "85%" and animates on the UI
         * thread, since the caller's thread may differ.
         */
        fun onBatteryChanged(intent: Intent?) {
            try {
                if (intent == null) return
                val rawLevel = ChargingService.getBatteryLevel(
                    getActivity() ?: return,
                    BatteryInfo(intent)
                )
                val level = rawLevel.toIntOrNull() ?: 50
                if (level in 0..100) {
                    val act = getActivity() ?: return
                    act.runOnUiThread { updateBatteryLevelOnUi(level) }
                }
            } catch (_: Exception) { }
        }

    }
}
