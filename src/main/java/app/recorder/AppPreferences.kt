/*
 * Keeps one shared preferences handle, opened lazily by ensurePrefs before every read and write,
 * and wraps typed get and save calls around it; a null context falls back to the application
 * context. Beside the stored values it holds in-memory copies: the notch text color, which
 * getNotchTextColor returns without touching storage, and the island-enabled flag, which can be
 * set without being stored. Reading or writing the call flag also pushes it to
 * CallOverlayController. isWithinInterval is a separate throttle with its own timestamp.
 */
package app.recorder

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import androidx.core.content.edit
import app.notch2.CallOverlayController
import app.callstate.NotchCallHandler
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences

object AppPreferences {
    private var prefs: SharedPreferences? = null

    // True while the cached instance was opened before the user unlocked.
    private var prefsDeviceProtected = false
    private var lastCallTime = System.currentTimeMillis()
    /**
     * Null until loadIslandEnabled, setIslandEnabled or setIslandEnabledCache runs;
     * isIslandDisplayEnabled and getIslandEnabledCache return it as it is, without reading
     * storage.
     */
    private var islandEnabledCache: Boolean? = null
    /**
     * White until loadNotchTextColor or setNotchTextColor fills it. StringResolver reads it
     * through getNotchTextColor, so themed texts use white until one of those has run.
     */
    private var notchTextColor: String = "#FFFFFF"

    /**
     * Callers that hold the preferences as a value reach this same object through it.
     */
    val instance: AppPreferences
        get() = this

    fun saveBoolean(context: Context?, key: String, value: Boolean) {
        ensurePrefs(context ?: MyAppIsland.appContext())
        prefs?.edit { putBoolean(key, value) }
    }

    fun putBoolean(context: Context?, key: String, value: Boolean) = saveBoolean(context, key, value)

    fun saveFloat(context: Context?, key: String, value: Float) {
        ensurePrefs(context ?: MyAppIsland.appContext())
        prefs?.edit { putFloat(key, value) }
    }

    fun saveInt(context: Context?, key: String, value: Int) {
        ensurePrefs(context ?: MyAppIsland.appContext())
        prefs?.edit { putInt(key, value) }
    }

    fun saveString(context: Context?, key: String, value: String) {
        ensurePrefs(context ?: MyAppIsland.appContext())
        prefs?.edit { putString(key, value) }
    }

    fun putString(context: Context?, key: String, value: String) = saveString(context, key, value)

    /** Whether the animated (SVG) notch content is in use. */
    fun setSvgStatus(context: Context?, value: Boolean) = saveBoolean(context, "svgStatus", value)

    /**
     * True while less than intervalMillis has passed since the last false result, or since object
     * creation; only a false result moves the mark. Example with 1000 ms: a false at 5000 sets the
     * mark, calls at 5400 and 5999 return true, and a call at 6000 returns false and moves the
     * mark to 6000.
     */
    fun isWithinInterval(intervalMillis: Long): Boolean {
        val now = System.currentTimeMillis()
        return if (now - lastCallTime < intervalMillis) true else {
            lastCallTime = now; false
        }
    }

    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        ensurePrefs(context ?: MyAppIsland.appContext())
        return prefs?.getBoolean(key, defaultValue) ?: defaultValue
    }

    fun getNotchTextColor(): String {
        return notchTextColor;
    }

    /**
     * The accent of the island's own lists is the stored notch text color.
     */
    fun getAccentColor(context: Context?): String = loadNotchTextColor(context)

    fun getNotchTextColorValue(context: Context?): String = loadNotchTextColor(context)

    fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        ensurePrefs(context ?: MyAppIsland.appContext())
        return prefs?.getInt(key, defaultValue) ?: defaultValue
    }

    fun loadNotchTextColor(context: Context?): String {
        AppPreferences.ensurePrefs(context ?: MyAppIsland.appContext())
        notchTextColor = AppPreferences.prefs?.getString("NotchTextColor", "#FFFFFF") ?: "#FFFFFF"
        return notchTextColor
    }

    fun getString(context: Context?, key: String, defaultValue: String): String {
        ensurePrefs(context ?: MyAppIsland.appContext())
        return prefs?.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Opened once, or again once the user has unlocked if it was opened from device-protected
     * storage; a failure is swallowed and leaves prefs null, so reads return their defaults and
     * writes are dropped.
     */
    fun ensurePrefs(context: Context?) {
        try {
            // A null context, or no UserManager, counts as locked, so a handle opened that way is
            // marked for reopening.
            val unlocked = (context?.getSystemService(Context.USER_SERVICE) as? UserManager)?.isUserUnlocked == true
            // Reopens at most once after unlock. A handle opened while locked sets the flag, and
            // the first call that sees the user unlocked opens it again and clears the flag. A
            // locked call with a handle already open changes nothing.
            if (prefs == null || (prefsDeviceProtected && unlocked)) {
                prefs = NotchPreferences(context).openMultiProcessPrefs("mySmartPreference")
                prefsDeviceProtected = !unlocked
            }
        } catch (e: Exception) { }
    }

    /**
     * Each read also hands the flag to CallOverlayController, so loading it keeps the overlay's
     * pending flag in step with storage; the flag is false when absent.
     */
    fun loadCallEnabled(context: Context?): Boolean {
        ensurePrefs(context ?: MyAppIsland.appContext())
        val value = prefs?.getBoolean("isCallEnabled", false) ?: false
        CallOverlayController.setPendingFlag(value)
        return value
    }

    fun loadIslandEnabled(context: Context?): Boolean {
        ensurePrefs(context ?: MyAppIsland.appContext())
        val value = prefs?.getBoolean("isIslandEnabled", false) ?: false
        islandEnabledCache = value
        return value
    }

    fun getIslandEnabledCache(): Boolean? = islandEnabledCache

    val isIslandDisplayEnabled: Boolean?
        get() = islandEnabledCache

    /**
     * Set at service start from whether notification access is granted; like the other cache
     * writes, it is not stored.
     */
    fun setFeatureEnabled(value: Boolean) = setIslandEnabledCache(value)

    /**
     * The "accessStatus" flag that IslandPrefs.resetPrefs clears.
     */
    fun getAccessibilityState(context: Context?): Boolean = getBoolean(context, "accessStatus", false)

    /**
     * The overlay flag is set before the write. Only true registers the phone state listener;
     * false just stores the value and sets the flag.
     */
    fun setCallEnabled(context: Context, value: Boolean) {
        ensurePrefs(context)
        CallOverlayController.setPendingFlag(value)
        prefs?.edit { putBoolean("isCallEnabled", value) }
        if (value) NotchCallHandler.registerPhoneStateListener(context)
    }

    fun setIslandEnabled(context: Context?, value: Boolean) {
        ensurePrefs(context ?: MyAppIsland.appContext())
        islandEnabledCache = value
        prefs?.edit { putBoolean("isIslandEnabled", value) }
    }

    fun setIslandEnabledCache(value: Boolean?) {
        islandEnabledCache = value
    }

    fun setNotchTextColor(context: Context, value: String) {
        ensurePrefs(context)
        notchTextColor = value
        prefs?.edit { putString("NotchTextColor", value) }
    }
}
