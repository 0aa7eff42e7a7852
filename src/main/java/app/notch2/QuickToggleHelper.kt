/*
 * Reads and changes device quick-settings state (Wi-Fi, Bluetooth, airplane mode, mobile data,
 * location, dark mode, Do Not Disturb, rotation, hotspot, battery saver, brightness, ringer) and
 * tints the system bars. getToggleState is the single dispatcher that maps a QuickSettingType to
 * one reader. Many readers are suspend functions that move to Dispatchers.IO, so callers need a
 * coroutine. Most readers catch failures and report false or an empty string instead of throwing.
 * Brightness writes need the write-settings permission, which checkWriteSettingsPermission sends
 * the user to grant first.
 */
package app.notch2

import android.app.Activity
import android.app.NotificationManager
import android.app.UiModeManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenview.utils.SharedPrefer
import androidx.core.graphics.ColorUtils
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.core.view.WindowCompat
import androidx.core.math.MathUtils
import android.media.AudioManager
import com.zentenix.notchscreenviex.utils.NotchPreferences

object QuickToggleHelper {
    var savedState = false
    /** Last Wi-Fi state read by the quick-settings refresh. */
    var isWifiOn = false

    /**
     * Falls back to RINGER_MODE_NORMAL when the audio service cannot be obtained.
     */
    fun getRingerMode(context: Context): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        return audioManager?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL
    }

    /** The weather island is switched on. */
    fun shouldShowWeather(context: Context): Boolean = NotchPreferences.isWeatherInNotch(context)

    /**
     * An explicit isDark wins. Otherwise the value from MyAppIsland.showDelayedSplashAd() is used,
     * and if that is null, SharedPrefer's stored theme. A dark result turns off the
     * light-appearance flags so the bar icons draw light. Any exception is ignored and leaves the
     * bars unchanged.
     */
    fun applyStatusBarTheme(act: Activity?, isDark: Boolean? = null) {
        act ?: return
        try {
            val window = act.window ?: return
            val themeDark = MyAppIsland.showDelayedSplashAd() ?: SharedPrefer.isCurrentThemeDark(act as Context)
            val useDark = isDark ?: themeDark
            // API 30 and above use the insets controller. Older versions fall back to the decor
            // view's visibility bitmask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                controller.isAppearanceLightStatusBars = !useDark
                controller.isAppearanceLightNavigationBars = !useDark
            } else {
                // 0x2010 = light status bar and light navigation bar flags
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = if (useDark) {
                    // Masking with the inverted bits clears only those two flags and keeps every
                    // other visibility flag the decor view already has.
                    window.decorView.systemUiVisibility and 0x2010.inv()
                } else {
                    window.decorView.systemUiVisibility or 0x2010
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the raw system brightness value. If the setting does not exist, it returns 128;
     * other exceptions are not caught here.
     */
    fun getScreenBrightness(context: Context): Int {
        return try {
            val contentResolver = context.contentResolver
            Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            128
        }
    }

    /**
     * blendARGB takes the ratio of the second colour, so the ratio is 1 - factor. A factor of 1
     * returns the colour unchanged and 0 returns pure gray. For example, 0.25 gives a ratio of
     * 0.75, a mix that is 75% gray.
     */
    fun blendWithGray(color: Int, factor: Float): Int {
        val gray = -7829368
        return ColorUtils.blendARGB(color, gray, 1 - factor)
    }

    /**
     * Orientation is inverted: a locked rotation shows the toggle as off. Hotspot compares the
     * reflected state as a string. Any type not listed reads as false.
     */
    suspend fun getToggleState(context: Context, type: QuickSettingType): Boolean {
        return when (type) {
            QuickSettingType.WIFI -> isWifiEnabled2(context)
            QuickSettingType.BLUETOOTH -> isBluetoothEnabled()
            QuickSettingType.AIRPLANE_MODE -> isAirplaneModeOn(context)
            QuickSettingType.MOBILE_DATA -> isMobileDataOn(context)
            QuickSettingType.LOCATION -> isLocationOn(context)
            QuickSettingType.DARK_MODE -> isDarkModeOn(context)
            QuickSettingType.DND -> isDndOn(context)
            QuickSettingType.ORIENTATION -> !isRotationLocked(context)
            // 13 is the hotspot's enabled state
            QuickSettingType.HOTSPOT -> isHotspotOn(context) == "13"
            QuickSettingType.BATTERYSAVER -> isBatterySaverOn(context)
            else -> false
        }
    }

    /**
     * The callback runs exactly once and synchronously. Without permission it gets false right
     * after the settings screen is launched, so it never reflects the user's later choice.
     */
    fun checkWriteSettingsPermission(context: Context, permissionGranted: (Boolean) -> Unit) {
        if (!Settings.System.canWrite(context)) {
            openWriteSettingsScreen(context)
            permissionGranted.invoke(false)
            return
        }
        permissionGranted.invoke(true)
    }

    /**
     * Uses the app context when none is given. A missing setting defaults to 0, which reads as
     * off.
     */
    suspend fun isAirplaneModeOn(context: Context?): Boolean = withContext(Dispatchers.IO) {
        try {
            val ctx = context ?: MyAppIsland.getAppContext()
            Settings.Global.getInt(ctx?.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
        } catch (e: Exception) {
            false
        }
    }

    fun isBatterySaverOn(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isPowerSaveMode
    }

    /**
     * Reports false whenever policy access is not granted, even if Do Not Disturb is active. The
     * priority, none and alarms filters count as on; ALL and unknown count as off.
     */
    suspend fun isDndOn(context: Context?): Boolean = withContext(Dispatchers.IO) {
        val nm = context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return@withContext false
        if (!nm.isNotificationPolicyAccessGranted) {
            return@withContext false
        }
        val filter = nm.currentInterruptionFilter
        filter == NotificationManager.INTERRUPTION_FILTER_PRIORITY ||
            filter == NotificationManager.INTERRUPTION_FILTER_NONE ||
            filter == NotificationManager.INTERRUPTION_FILTER_ALARMS
    }

    /**
     * Calls the hidden getWifiApState by reflection and returns its integer result as text. A null
     * context or any reflection failure yields an empty string, which never equals the state
     * getToggleState checks.
     */
    suspend fun isHotspotOn(context: Context?): String = withContext(Dispatchers.IO) {
        try {
            if (context != null) {
                val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val method: Method = wm.javaClass.getMethod("getWifiApState").apply { isAccessible = true }
                return@withContext method.invoke(wm).toString()
            }
            return@withContext ""
        } catch (e: Exception) {
            return@withContext ""
        }
    }

    /**
     * Location counts as on if either the GPS or the network provider is enabled.
     */
    suspend fun isLocationOn(context: Context?): Boolean = withContext(Dispatchers.IO) {
        try {
            if (context == null) return@withContext false
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return@withContext false
            val gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            gpsEnabled || networkEnabled
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads the hidden getMobileDataEnabled by reflection. A null context makes the cast throw,
     * and that is caught and reported as false, as is any reflection failure.
     */
    fun isMobileDataOn(context: Context?): Boolean {
        return try {
            val connectivityService = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val method = Class.forName(connectivityService.javaClass.name).getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true
            method.invoke(connectivityService) as Boolean
        } catch (e: Exception) {
            false
        }
    }

    /**
     * An ACCELEROMETER_ROTATION value of 0 means auto-rotate is off, which is treated as locked. A
     * null context gives false.
     */
    suspend fun isRotationLocked(context: Context?): Boolean = withContext(Dispatchers.IO) {
        try {
            context?.let {
                Settings.System.getInt(it.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 0
            } ?: false
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Restarts only when all three hold: no live service instance, a manufacturer string exactly
     * equal to "Xiaomi" (case-sensitive), and notification-listener access enabled. Failures are
     * ignored.
     */
    fun restartServiceIfNeeded(context: Context) {
        try {
            if (FloatingNotifService.getInstance() == null &&
                Build.MANUFACTURER.equals("Xiaomi") &&
                NetworkUtils.isNotificationListenerEnabled(context)
            ) {
                restartFloatingService(context)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Disables and then re-enables the service component. DONT_KILL_APP keeps the app process
     * running. The enable must come second so the component ends up enabled.
     */
    fun restartFloatingService(context: Context) {
        try {
            val component = ComponentName(context, FloatingNotifService::class.java)
            val packageManager = context.packageManager
            packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
            packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the system write-settings page scoped to this package through a package: URI. If the
     * launch fails, it is silently ignored.
     */
    fun openWriteSettingsScreen(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                data = Uri.parse("package:${context.packageName}")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Clamps to 0..255, so 300 becomes 255 and -5 becomes 0. It switches to manual mode first so
     * automatic brightness does not replace the written value. It returns false if either write
     * throws, for example when write-settings permission is missing.
     */
    fun setScreenBrightness(brightness: Int, context: Context): Boolean {
        val clamped = MathUtils.clamp(brightness, 0, 255)
        return try {
            val resolver = context.contentResolver
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, clamped)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * On Android 12 and above it always calls onPermissionNeeded and never touches the adapter.
     * Below that it prefers the BluetoothManager adapter, then the default one. toggled reports
     * the requested new state, and if there is no adapter at all, neither callback runs.
     */
    fun toggleBluetooth(context: Context, toggled: (Boolean) -> Unit, onPermissionNeeded: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            onPermissionNeeded.invoke()
            return
        }
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = manager?.adapter ?: BluetoothAdapter.getDefaultAdapter()
        adapter?.let {
            try {
                if (it.isEnabled) {
                    it.disable()
                    toggled.invoke(false)
                } else {
                    it.enable()
                    toggled.invoke(true)
                }
            } catch (e: SecurityException) {
                onPermissionNeeded.invoke()
            }
        }
    }

    /**
     * A device with no Bluetooth adapter reads as disabled.
     */
    suspend fun isBluetoothEnabled(): Boolean = withContext(Dispatchers.IO) {
        try {
            BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Only MODE_NIGHT_YES counts as dark, so automatic and custom night modes read as false.
     */
    suspend fun isDarkModeOn(context: Context?): Boolean = withContext(Dispatchers.IO) {
        try {
            val ctx = context ?: MyAppIsland.getAppContext()
            val uiModeManager = ctx?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            uiModeManager?.nightMode == UiModeManager.MODE_NIGHT_YES
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Falls back to the app context when the context is null. Unlike most readers here, it catches
     * nothing, so a failed cast propagates.
     */
    fun isWifiEnabled2(context: Context?): Boolean {
        return if (context != null) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.isWifiEnabled
        } else {
            val wifiManager = (MyAppIsland.getAppContext()?.getSystemService(Context.WIFI_SERVICE) as WifiManager)
            wifiManager.isWifiEnabled
        }
    }
}
