package com.zentenix.notchscreenviex.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import app.notch2.CallOverlayController
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import androidx.core.content.edit
import android.content.res.Configuration
import app.notch2.NotchController
import app.recorder.StringResolver
import com.zentenix.notchscreenview.R
import java.util.Calendar
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import java.util.concurrent.TimeUnit
import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import com.zentenix.notchscreenview.BuildConfig
import app.notch2.ConfigStore
import app.notch2.NotificationPanel
import app.notch2.IslandMonitor
import kotlinx.coroutines.launch
import com.zentenix.notchscreenview.utils.AppSettings

// Shared-preferences storage for the notch features: feature toggles, holiday date markers,
// trial and purchase markers, and the saved live score matches and manually added apps.
// Reads and writes the app's stored preferences for weather, borders, premium state, notch themes and call settings.
/**
 * Every accessor reads the shared preferences returned by getPrefs(). Most of them first call
 * ensurePrefsLoaded and fall back to a fixed default when prefs are null or a read throws, so
 * callers never see an exception.
 */
class NotchPreferences(appContext: Context?) {
    private val appContext: Context? = appContext
    private val userManager = appContext?.getSystemService(Context.USER_SERVICE) as UserManager?


    fun openPrefs(prefName: String): SharedPreferences? {
        return try {
            // Before the first unlock after boot, credential-encrypted storage is unreadable, so
            // prefs come from device-protected storage instead; the two locations hold separate
            // files under the same name.
            if (userManager?.isUserUnlocked == true) {
                appContext?.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            } else {
                appContext?.createDeviceProtectedStorageContext()
                    ?.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            }
        } catch (_: Exception) {
            // Any failure opening the file yields null, and every caller treats null as "no stored
            // value".
            null
        }
    }

    fun openMultiProcessPrefs(prefName: String): SharedPreferences? {
        // Same storage choice as openPrefs, but exceptions are not caught here and reach the
        // caller.
        return if (userManager?.isUserUnlocked == true) {
            appContext?.getSharedPreferences(
                prefName,
                Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
            )
        } else {
            appContext?.createDeviceProtectedStorageContext()
                ?.getSharedPreferences(prefName, Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
        }
    }

    // ---- Time & Flags ----

    /** Returns true if >=1 hour since last recorded update */
    fun isUpdateDue(): Boolean {
        return try {
            val timePrefs = openPrefs("time_pref_key")
            // With no stored time the value is 0, so the difference is the whole epoch time and an
            // update counts as due.
            val lastUpdateTime = timePrefs?.getLong("lastUpdateTime", 0L) ?: 0L
            (System.currentTimeMillis() - lastUpdateTime) >= 3_600_000L // 1 hour
        } catch (_: Exception) {
            // Failure errs toward doing the update rather than skipping it.
            true
        }
    }

    /**
     * Returns true if more than 1 hour has passed since last update dialog was shown
     */
    fun isUpdateDialogDue(): Boolean {
        return try {
            val timePrefs = openPrefs("time_pref_key")
            // Missing time reads as 0, so the dialog is due on first run.
            val lastUpdateDialogTime = timePrefs?.getLong("lastUpdateDialogTime", 0L) ?: 0L
            (System.currentTimeMillis() - lastUpdateDialogTime) >= 3_600_000L // 1 hour
        } catch (_: Exception) {
            // Failure errs toward showing the dialog.
            true
        }
    }

    fun isPermanentLockNotFound(): Boolean {
        return try {
            val timePrefs = openPrefs("time_pref_key")
            // Missing file or key reads as false.
            timePrefs?.getBoolean("islockperminotfound", false) ?: false
        } catch (_: Exception) {
            false
        }
    }

    fun setPermanentLockNotFound(state: Boolean) {
        try {
            val editor = openPrefs("time_pref_key")?.edit()
            editor?.putBoolean("islockperminotfound", state)?.apply()
        } catch (_: Exception) {
        }
    }

    /**
     * Records now as the reference point for isUpdateDue; apply() writes asynchronously, so a read
     * right after sees the in-memory value.
     */
    fun markUpdateTime() {
        try {
            val editor = openPrefs("time_pref_key")?.edit()
            editor?.putLong("lastUpdateTime", System.currentTimeMillis())
            editor?.apply()
        } catch (_: Exception) {
        }
    }

    fun markUpdateDialogTime() {
        try {
            val editor = openPrefs("time_pref_key")?.edit()
            editor?.putLong("lastUpdateDialogTime", System.currentTimeMillis())
            editor?.apply()
        } catch (_: Exception) {
        }
    }

    companion object {
        /**
         * Three minutes in milliseconds: 3 * 60 * 1000 = 180,000.
         */
        const val GRACE_PERIOD_MS = 3 * 60 * 1000L
        /**
         * 86,400,000 ms; the L suffix keeps later multiples from overflowing Int.
         */
        const val DAY_MS = 24 * 60 * 60 * 1000L
           /**
            * 604,800,000 ms; declared var, so it can be reassigned at runtime unlike the constants
            * around it.
            */
           var WEEK_MS = 7 * DAY_MS
        const val DEFAULT_DAYS = 60

        /**
         * Shared by all companion setters; each setter calls ensurePrefsLoaded before getPrefs so
         * the instance is set when a context is given. With a null context the previously loaded
         * instance is used, and if none exists the write is silently skipped.
         */
        private var sharedPreferences: SharedPreferences? = null

        // True while the cached instance was opened before the user unlocked.
        private var prefsDeviceProtected = false

        /** Set/clear allow notifications on lock screen */
        fun setAllowNotifInLock(context: Context?, allow: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_allow_notif_in_lock", allow)?.apply()
            } catch (_: Exception) {}
        }

        /** Set/clear vibrate alert setting */
        fun setVibrateAlertEnabled(context: Context?, allow: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_vibrate_alert_enable", allow)?.apply()
            } catch (_: Exception) {}
        }

        fun hasIncomingReferralMark(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.getBoolean("incoming_referral_mark", false) ?: false
            } catch (_: Exception) {
                false
            }
        }

        /** Set/clear partition between Quick and Notification settings */
        fun setQuickAndNotificationPartitionEnabled(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("quick_and_notification_partition_enable", enabled)?.apply()
            } catch (_: Exception) {}
        }

        /** Set/clear separate ring alert setting */
        fun setRingAlertEnabled(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_ring_alert_enable", enabled)?.apply()
            } catch (_: Exception) {}
        }

        /** Set/clear vibrate on touch setting */
        fun setVibrateOnTouch(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_vibrate_on_touch", enabled)?.apply()
            } catch (_: Exception) {}
        }

        /** Set/clear low battery alert */
        fun setLowBatteryEnabled(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_low_battery_enable", enabled)?.apply()
            } catch (_: Exception) {
            }
        }

        fun setSmallChargingConnectPopup(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_small_charging_connect_popup", enabled)?.apply()
            } catch (_: Exception) {}
        }

        fun setAllowSmallNotifInLock(context: Context?, allow: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()
                    ?.putBoolean("key_allow_small_notif_in_lock", allow)?.apply()
            } catch (_: Exception) {}
        }


        fun setShowWhenDnd(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_show_when_dnd", enabled)?.apply()
            } catch (_: Exception) {}
        }

        fun setShowOngoingCallDuringGame(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_show_ongoing_call_during_game", enabled)?.apply()
            } catch (_: Exception) {}
        }


        fun setSavedVersionCode(context: Context?, code: Int) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putInt("saved_version_code_key", code)?.apply()
            } catch (_: Exception) {}
        }

        fun markVersionShown(context: Context, versionCode: Int) {
            try {
                ensurePrefsLoaded(context)
                // Stored as "versionCode|date", e.g. "42|2024-05-01" style with the yyyy-MM-dd
                // pattern; the locale affects only digit rendering.
                val value = "$versionCode|${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}"
                getPrefs()?.edit()?.putString("last_shown_version_date", value)?.apply()
            } catch (_: Exception) {}
        }

        fun setWeatherLatitude(context: Context?, latitude: String) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putString("current_weather_latitude", latitude)?.apply()
            } catch (_: Exception) {}
        }

        fun setMapNavigationEnabled(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_map_navigation_enable", enabled)?.apply()
            } catch (_: Exception) {}
        }

        fun markMakarSankrantiVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // ISO-8601 local date string, e.g. "YYYY-MM-DD", written together with the flag in
                // one editor so both land in the same apply.
                val today = LocalDate.now().toString()
                getPrefs()?.edit()
                    ?.putString("makar_sankranti_visited_date", today)
                    ?.putBoolean("makar_sankranti_visited", true)
                    ?.apply()
            } catch (_: Exception) {}
        }

        fun markLunarNewYearVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                getPrefs()?.edit()
                    ?.putString("lunar_new_year_visited_date", today)
                    ?.putBoolean("lunar_new_year_visited", true)
                    ?.apply()
            } catch (_: Exception) {}
        }

        fun markRepublicDayVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                getPrefs()?.edit()
                    ?.putString("republic_day_visited_date", today)
                    ?.putBoolean("republic_day_visited", true)
                    ?.apply()
            } catch (_: Exception) {}
        }



        fun setShowVoiceRecording(context: Context?,enabled: Boolean){
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_show_voiceRecording", enabled)?.apply()
            } catch (_: Exception) {

            }
        }

        /**
         * Whether this device's key was found in the remote activation key list at the last
         * check (RemoteUtils.checkManualActivationKey writes it).
         */
        fun isManuallyActivated(context: Context): Boolean {
            ensurePrefsLoaded(context)
            return getPrefs()?.getBoolean("key_manually_activated", false) ?: false
        }

        fun setManuallyActivated(context: Context, activated: Boolean) {
            ensurePrefsLoaded(context)
            getPrefs()?.edit()?.putBoolean("key_manually_activated", activated)?.apply()
        }

        /** Set once the remote "appdetail" config has been parsed and saved. */
        fun setAppDetailLoaded(context: Context, loaded: Boolean) {
            ensurePrefsLoaded(context)
            getPrefs()?.edit()?.putBoolean("key_app_detail_loaded", loaded)?.apply()
        }

        fun setShowWeatherRefreshIcon(context: Context?,enabled: Boolean){
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_show_weather_refresh_icon", enabled)?.apply()

            } catch (_: Exception){

            }
        }

        fun setWarningDialogShow(context: Context?,enabled: Boolean){
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_warning_dialog_show" , enabled)?.apply()
            } catch (_: Exception){

            }
        }

        fun setVoipCallEnabled(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                // The controller flag is updated before the preference write, so it changes even
                // if the write is skipped because no prefs are loaded.
                CallOverlayController.setDialedFlag(enabled)
                getPrefs()?.edit()?.putBoolean("key_voip_call_enable",enabled)?.apply()
            }catch (_: Exception){

            }

        }


        fun setWeatherAutoDetect(context: Context?,enabled: Boolean){
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("key_weather_auto_detect",enabled)?.apply()
            }catch (_: Exception){

            }
        }

        fun setWeatherAndVolumePartitionEnabled(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(context = it) }
                getPrefs()?.edit()?.putBoolean("weather_and_volume_partition_enable", enabled)?.apply()
            } catch (_: Exception) {}
        }

        fun markRepublicDayShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // The date and shown flag are committed in one editor so they are stored together.
                val today = LocalDate.now()
                getPrefs()?.edit()
                    ?.putString("republic_day_date", today.toString())
                    ?.putBoolean("republic_day_shown", true)
                    ?.apply()
            } catch (_: Exception) {}
        }

        fun markLunarNewYearShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                getPrefs()?.edit()
                    ?.putString("lunar_new_year_date", today.toString())
                    ?.putBoolean("lunar_new_year_shown", true)
                    ?.apply()
            } catch (_: Exception) {}
        }

        fun markMakarSankrantiShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                getPrefs()?.edit()
                    ?.putString("makar_sankranti_date", today.toString())
                    ?.putBoolean("makar_sankranti_shown", true)
                    ?.apply()
            } catch (_: Exception) {}
        }

        fun extendPremiumByDay(context: Context) {
            // Unlike most setters here, exceptions from loading or writing are not caught and
            // propagate to the caller.
            ensurePrefsLoaded(context)
            // Without a loaded preference instance nothing is extended.
            val prefs = getPrefs() ?: return
            val now = System.currentTimeMillis()
            val oneDay = 24 * 60 * 60 * 1000L
            val currentEnd = prefs.getLong("limited_premium_end_time", -1L)
            // A stored end still in the future is extended from that end, so unused premium time
            // is kept; a missing (-1) or past end restarts from now. Example: end 2 hours ahead
            // gives end 26 hours ahead, not 24.
            val newEnd = if (currentEnd > now) currentEnd + oneDay else now + oneDay
            prefs.edit().putLong("limited_premium_end_time", newEnd).apply()
        }

        fun extendPremiumByWeeks(context: Context, numWeeks: Int) {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return
            // numWeeks * 7 is Int arithmetic, then widened by DAY_MS (Long), so the product is
            // Long; a zero numWeeks only rewrites the end, and a negative one moves it back.
            val weekMillis = numWeeks * 7 * DAY_MS
            val currentTime = System.currentTimeMillis()
            val trialEndTime = prefs.getLong("limited_premium_end_time", -1L)

            // Same rule as extendPremiumByDay: stack onto a still-running end, otherwise count
            // from now. Example: numWeeks 2 with no stored end gives now plus 1,209,600,000 ms.
            val newTrialEndTime =
                if (trialEndTime > currentTime) trialEndTime + weekMillis
                else currentTime + weekMillis

            prefs.edit().putLong("limited_premium_end_time", newTrialEndTime).apply()
        }

        fun setManualPremium(context: Context, enabled: Boolean) {
            ensurePrefsLoaded(context)
            // The flag is written with apply(), so the refresh below reads the in-memory value
            // already updated.
            getPrefs()?.edit()?.putBoolean("key_manual_premium", enabled)?.apply()

            try {
                // Suppresses in-app messages whether premium is being enabled or disabled; a
                // failure here must not stop the premium refresh.
                FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)
            } catch (_: Exception) {
            }
            // Runs after the flag write so the refreshed state reflects the new value; it is
            // outside the try, so its exceptions reach the caller.
            MyAppIsland.refreshPremiumState(context)
        }


        /**
         * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000. The Long suffix on
         * the first factor keeps the whole product in Long arithmetic. It is a var and not a
         * const, so any Java or Kotlin caller can reassign it at runtime.
         */
        @JvmField
        var WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000

        /**
         * Key strings are the on-disk identity of each setting. Renaming one makes values already
         * saved under the old name unreachable.
         */
        private const val KEY_IS_SMALL_NOTCH_WEATHER_ENABLED = "key_is_small_notch_weather_enabled"
        private const val KEY_WEATHER_IN_NOTCH = "key_weather_in_notch"
        private const val KEY_WELCOME_POPUP = "key_welcome_popup"

        private const val KEY_STOPWATCH_NOTCH = "key_stopwatch_notch"

        private const val KEY_SMALL_WEATHER_LOTTIE = "key_small_weather_lottie"

        private const val current_weather_longitude = "current_weather_longitude"

        private const val KEY_MIC_CAMERA_INDICATOR = "key_mic_camera_indicator"

        private const val KEY_CHARGING_CONNECT_POPUP_NOTCH_NUMBER = "key_charging_connect_popup_notch_number"

        private const val KEY_SHOW_BLUETOOTH = "key_show_bluetooth"

        private const val KEY_SCREEN_RECORDER_ENABLE = "key_screen_recorder_enable"

        private const val KEY_CONTROLPANEL_IN_LOCK_SCREEN = "key_controlpanel_in_lock_screen"

        private const val KEY_SMALL_NOTCH_RIGHT_ICON = "key_small_notch_right_icon"

        private const val KEY_SCREEN_RECORDER_COUNTDOWN = "key_screen_recorder_countdown"

        private const val KEY_SILENT_NOTIFICATION = "key_silent_notification"

        private const val KEY_SHOW_CONTROL_PANEL = "key_show_control_panel"

        private const val KEY_SILENT_ALERT_ENABLE = "key_silent_alert_enable"

        private const val KEY_ALBUM_AS_MUSIC_BG = "key_album_as_music_bg"

        private const val NEVER_NOTCH_CONTENT_DISAPPEAR = "key_never_notch_content_disappear"

        private const val KEY_MUSIC_AUDIO_ONLY = "key_music_audio_only"

        // SmallNotchWeather settings:
        private const val weather_small_appearance = "weather_small_appearance"
        /**
         * The constant name and its stored string differ: the key on disk is
         * "second_round_notch_pos", without the "key_" prefix.
         */
        private const val key_second_round_notch_pos = "second_round_notch_pos"
        private const val weather_manual_location = "weather_manual_location"
        private const val weather_manual_latitude = "weather_manual_latitude"
        private const val weather_manual_longitude = "weather_manual_longitude"
        private const val weather_manual_address = "weather_manual_address"
        private const val weather_temperature_format = "weather_temperature_format"
        private const val weather_time_12_24_format = "weather_time_12_24_format"

        private const val notification_text_sub_text_size = "notification_text_sub_text_size"
        private const val notification_text_title_size = "notification_text_title_size"
        private const val notification_text_button_text_size = "notification_text_button_text_size"

        private const val notch_killed_automatic = "notch_killed_automatic"

        private const val call_end_lay_show_key = "call_end_lay_show_key"

        private const val enable_stand_by_mode = "enable_stand_by_mode"

        private const val enable_stand_by_mode_number = "enable_stand_by_mode_number"

        private const val hide_small_big_notif_in_gameMode = "hide_small_big_notif_in_gameMode"

        private const val KEY_MONTHLY_PLAN_ENDDATE = "key_monthly_plan_enddate"
        private const val KEY_WEEKLY_PLAN_ENDDATE = "key_weekly_plan_enddate"

        // Replaces the cached preferences instance
        fun setPrefs(preferences: SharedPreferences?) {
            sharedPreferences = preferences
        }

        /**
         * Setters share one pattern. A null context skips loading and uses whatever instance is
         * already cached. Any exception is swallowed, so a failed write leaves the old value in
         * place with no signal to the caller.
         */
        fun setShowControlPanel(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // apply() commits to memory at once and writes to disk in the background. A crash
                // before that disk write finishes can lose the value.
                getPrefs()?.edit()?.putBoolean(KEY_SHOW_CONTROL_PANEL, value)?.apply()
            } catch (e: Exception) {
            }
        }

        /**
         * Stores only the computed end instant, not the start or the length, so a later read
         * cannot recover how many months were bought; addMonthsWithGrace decides the exact end
         * value.
         */
        fun saveMonthlyPlanEnd(context: Context, startMillis: Long, planDate: Int) {
            // Unlike the setters, this has no try/catch and takes a non-null context, so a failure
            // in loading, the date arithmetic or the refresh reaches the caller.
            ensurePrefsLoaded(context)
            val endMillis = addMonthsWithGrace(startMillis, planDate)
            getPrefs()?.edit()?.putLong(
                KEY_MONTHLY_PLAN_ENDDATE, endMillis
            )?.apply()
            // Runs after apply() has updated the in-memory preferences, so a read inside
            // refreshPlanStatus sees the new end date even though the disk write may still be
            // pending.
            MyAppIsland.refreshPlanStatus(context)
        }

        /**
         * Same flow as saveMonthlyPlanEnd but with its own key, so a weekly and a monthly end date
         * can both be stored at once.
         */
        fun saveWeeklyPlanEnd(context: Context, startMillis: Long, planDate: Int) {
            ensurePrefsLoaded(context)
            val endMillis = addWeeksWithGrace(startMillis, planDate)
            getPrefs()?.edit()?.putLong(
                KEY_WEEKLY_PLAN_ENDDATE, endMillis
            )?.apply()
            MyAppIsland.refreshPlanStatus(context)
        }

        fun setScreenRecorderEnabled(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_SCREEN_RECORDER_ENABLE, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        /**
         * Sizes are stored as given, with no bounds check, so zero or a negative value is saved
         * just like any other number.
         */
        fun setNotificationTitleSize(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    notification_text_title_size, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setNotificationSubTextSize(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    notification_text_sub_text_size, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setScreenRecorderCountdown(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_SCREEN_RECORDER_COUNTDOWN, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setSilentNotification(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_SILENT_NOTIFICATION, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setNotificationButtonTextSize(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    notification_text_button_text_size, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setSmallNotchWeatherEnabled(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_IS_SMALL_NOTCH_WEATHER_ENABLED, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        /**
         * Stores the number exactly as given; no range is checked here.
         */
        fun setChargingConnectPopupNotchNumber(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    KEY_CHARGING_CONNECT_POPUP_NOTCH_NUMBER, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWeatherInNotch(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_WEATHER_IN_NOTCH, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setSmallWeatherLottie(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_SMALL_WEATHER_LOTTIE, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setSmallNotchRightIcon(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    KEY_SMALL_NOTCH_RIGHT_ICON, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setStopwatchNotch(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_STOPWATCH_NOTCH, value)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setControlPanelInLockScreen(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_CONTROLPANEL_IN_LOCK_SCREEN, value
                )?.apply()
            } catch (e: Exception) {
            }
        }


        /**
         * Coordinates are kept as strings, so whatever text the caller passes is stored unchanged,
         * with no parsing or range check here.
         */
        fun setCurrentWeatherLongitude(context: Context?, longitude: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putString(
                    current_weather_longitude, longitude
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setMicCameraIndicator(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_MIC_CAMERA_INDICATOR, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setShowBluetooth(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_SHOW_BLUETOOTH, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        /**
         * The manual location, latitude, longitude and address each go through a separate apply(),
         * so a reader can briefly see a mix of old and new values.
         */
        fun setWeatherManualLocation(context: Context?, location: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putString(
                    weather_manual_location, location
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setSilentAlertEnabled(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_SILENT_ALERT_ENABLE, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setStandByModeEnabled(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // The androidx edit extension calls apply() by default, so this has the same
                // effect as the explicit edit()/apply() chains used by the other setters.
                getPrefs()?.edit {
                    putBoolean(
                        enable_stand_by_mode, value
                    )
                }
            } catch (e: Exception) {
            }
        }


        /**
         * Stored under a key separate from the enabled flag, so the number survives when stand-by
         * mode is switched off and back on.
         */
        fun setStandByModeNumber(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit {
                    putInt(
                        enable_stand_by_mode_number, value
                    )
                }
            } catch (e: Exception) {
            }
        }

        fun setNotchKilledAutomatic(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    notch_killed_automatic, value
                )?.apply()
            } catch (e: Exception) {
            }
        }


        fun setCallEndLayShow(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    call_end_lay_show_key, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWeatherSmallAppearance(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    weather_small_appearance, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setSecondRoundNotchPos(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    key_second_round_notch_pos, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setMusicAudioOnly(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_MUSIC_AUDIO_ONLY, value
                )?.apply()
            } catch (e: Exception) {
            }
        }


        fun setNeverNotchContentDisappear(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    NEVER_NOTCH_CONTENT_DISAPPEAR, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setHideSmallBigNotifInGameMode(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit {
                    putBoolean(
                        hide_small_big_notif_in_gameMode, value
                    )
                }
            } catch (e: Exception) {
            }
        }

        fun setWelcomePopup(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_WELCOME_POPUP, value
                )?.apply()
            } catch (e: Exception) {
            }
        }


        // New Year and Super Sunday notch flags
        private const val KEY_NEWYEAR_NOTCH_SHOWN = "newyear_notch_shown"
        private const val KEY_NEWYEAR_NOTCH_DATE = "newyear_notch_date"

        private const val KEY_SUPER_SUNDAY_SHOWN = "super_sunday_shown"
        private const val KEY_SUPER_SUNDAY_DATE = "super_sunday_date"

        private const val KEY_NEWYEAR_VISITED = "newyear_visited"
        private const val KEY_NEWYEAR_VISITED_DATE = "newyear_visited_date"

        private const val KEY_SUPER_SUNDAY_VISITED = "super_sunday_visited"
        private const val KEY_SUPER_SUNDAY_VISITED_DATE = "super_sunday_visited_date"

        /**
         * Date and flag go in one editor, so a single apply() commits both together and a reader
         * never sees the flag without its date.
         */
        fun markSuperSundayVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // ISO form of the device's local date, e.g. "2024-01-01". A string comparison
                // against LocalDate.now().toString() therefore treats "same day" by the device's
                // local calendar and time zone.
                val today = LocalDate.now().toString()

                getPrefs()?.edit()
                    ?.putString(
                        KEY_SUPER_SUNDAY_VISITED_DATE, today
                    )
                    ?.putBoolean(
                        KEY_SUPER_SUNDAY_VISITED, true
                    )
                    ?.apply()
            } catch (e: Exception) {
            }
        }

        fun markNewYearVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()

                getPrefs()?.edit()
                    ?.putString(
                        KEY_NEWYEAR_VISITED_DATE, today
                    )
                    ?.putBoolean(
                        KEY_NEWYEAR_VISITED, true
                    )
                    ?.apply()
            } catch (e: Exception) {
            }
        }

        /**
         * Calling this again on a later day overwrites the stored date; the flag simply stays
         * true.
         */
        fun markNewYearNotchShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()

                getPrefs()?.edit()
                    ?.putString(
                        KEY_NEWYEAR_NOTCH_DATE, today
                    )
                    ?.putBoolean(
                        KEY_NEWYEAR_NOTCH_SHOWN, true
                    )
                    ?.apply()
            } catch (e: Exception) {
            }
        }

        fun markSuperSundayShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()

                getPrefs()?.edit()
                    ?.putString(KEY_SUPER_SUNDAY_DATE, today)
                    ?.putBoolean(KEY_SUPER_SUNDAY_SHOWN, true)
                    ?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWeatherTimeFormat(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    weather_time_12_24_format, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWeatherTemperatureFormat(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(
                    weather_temperature_format, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setAlbumAsMusicBg(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(
                    KEY_ALBUM_AS_MUSIC_BG, value
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWeatherManualLongitude(context: Context?, longitude: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putString(
                    weather_manual_longitude, longitude
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWeatherManualLatitude(context: Context?, latitude: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putString(
                    weather_manual_latitude, latitude
                )?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWeatherManualAddress(context: Context?, address: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putString(
                    weather_manual_address, address
                )?.apply()
            } catch (e: Exception) {
            }
        }

        private const val KEY_MANUAL_APPS = "key_manual_added_apps"

        private const val KEY_WELCOME_PRESS = "key_welcome_press"

        private const val KEY_QUICK_CLICK_1ST = "quick_click_1st_time"
        private const val KEY_PERMISSION_VISITED = "key_permission_page_visited"

        private const val KEY_ONGOING_CALL_NOTCH_SHOW = "key_ongoing_call_notch_show"
        private const val KEY_CALLIBGSMALL_SHOW = "key_show_cutcall_small_ongoing"

        private const val KEY_PRIVACY_POPUP = "key_privacy_popup"

        private const val KEY_SHOW_FAST_FORWARD_MUSIC = "key_show_fast_forward_music"
        private const val KEY_NOTCH_TIMER = "key_timer_notch"

        private const val KEY_CHARGING_CONNECT_POPUP = "key_charging_connect_popup"
        private const val KEY_HIDE_SMALL_NOTCH_GAME_MODE = "hide_small_notch_in_gameMode"

        private const val KEY_SHOW_NOTCH_IN_LANDSCAPE = "key_show_notch_in_landscape"
        private const val KEY_SHOW_INCOMING_CALL_DURING_GAME =
            "key_show_incoming_call_during_game"

        private const val KEY_EXCLUSIVE_DISCOUNT_TIMER = "exclusive_discount_timer_start"

        private const val KEY_Y_PLAN_ENDDATE = "key_yearly_plan_enddate"
        private const val KEY_WELCOME_DISCOUNT_TIMER = "welcome_discount_timer_start"

        private const val KEY_SWIPE_TO_REMOVE_NOTIF = "key_swipe_to_remove_notif"
        private const val LAST_NOTIFICATION_TIME = "last_notification_time"

        private const val KEY_PREM_SHOWNDATE = "key_premium_showndate"

        private const val KEY_PATRICKS_VISITED_DATE = "patricks_visited_date"
        private const val KEY_PATRICKS_VISITED = "patricks_visited"

        private const val KEY_VALENTINE_VISITED_DATE = "valentine_visited_date"
        private const val KEY_VALENTINE_VISITED = "valentine_visited"

        private const val KEY_PATRICKS_NOTCH_DATE = "patricks_notch_date"
        private const val KEY_PATRICKS_NOTCH_SHOWN = "patricks_notch_shown"

        private const val KEY_VALENTINE_NOTCH_DATE = "valentine_notch_date"
        private const val KEY_VALENTINE_NOTCH_SHOWN = "valentine_notch_shown"

        private const val KEY_US_PRESIDENT_DAY_DATE = "us_president_day_date"
        private const val KEY_US_PRESIDENT_DAY_SHOWN = "us_president_day_shown"

        private const val KEY_US_PRESIDENT_DAY_VISITED_DATE = "us_president_day_visited_date"
        private const val KEY_US_PRESIDENT_DAY_VISITED = "us_president_day_visited"

        private const val KEY_TESTIMONIAL_SUBMITTED = "key_testimonial_submitted"

        private const val KEY_PLAY_CLEARALL_SOUND = "key_play_clearall_sound"

        private const val KEY_SHOW_INCOMING_CALL_ON_LOCKSCREEN =
            "key_show_incoming_call_on_lock_screen"

        private const val KEY_SHOW_FIXED_NOTCH_IN_LANDSCAPE =
            "key_show_fixed_notch_in_landscape"

        /**
         * Returns 0 for a missing key, a failed load or any exception, so 0 cannot be told apart
         * from a stored zero.
         */
        fun getIntPref(context: Context?, key: String): Int {
            return try {
                // With a null context, nothing is loaded here and the call relies on prefs already
                // being loaded. If they are not, getPrefs() may give null and the write or read is
                // silently skipped.
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt(key, 0) ?: 0
            } catch (e: Exception) {
                0
            }
        }

        fun shouldShowNotification(context: Context?): Boolean {
            // When no context is passed, this falls back to the application context. If neither is
            // available, it returns false instead of throwing.
            val safeContext =
                context ?: MyAppIsland.getAppContext()?.applicationContext ?: return false
            ensurePrefsLoaded(safeContext)
            val prefs = getPrefs() ?: return false

            // The hours are multiplied as Int until the final 1000L, so the product widens to Long
            // only at the last step.
            val cacheMillis = MyAppIsland.getPremiumCacheHours() * 60 * 60 * 1000L
            val lastAdTime = prefs.getLong(LAST_NOTIFICATION_TIME, -1)
            val currentTime = System.currentTimeMillis()

            // A stored value of -1 means no time has been recorded yet, so the first call always
            // returns true. Example: with 24 cache hours, cacheMillis is 86,400,000, so a time
            // stored 23 hours ago gives false. A clock moved backwards makes the difference
            // negative, which also gives false.
            return lastAdTime == -1L || (currentTime - lastAdTime) >= cacheMillis
        }

        /**
         * All setters here swallow every exception, so a failed write leaves no trace.
         */
        fun setShowNotchInLandscape(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_SHOW_NOTCH_IN_LANDSCAPE, enable)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setShowIncomingCallDuringGame(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_SHOW_INCOMING_CALL_DURING_GAME, enable)
                    ?.apply()
            } catch (e: Exception) {
            }
        }

        fun resetQuickClickFirstTime(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_QUICK_CLICK_1ST, false)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun setHideSmallNotchInGameMode(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_HIDE_SMALL_NOTCH_GAME_MODE, value)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun getInstalledVersion(context: Context): Int {
            ensurePrefsLoaded(context)
            // Returns -1 when nothing has been stored yet.
            return getPrefs()?.getInt("installed_version", -1) ?: -1
        }

        fun setPurchaseTime(context: Context, key: String, time: Long?) {
            ensurePrefsLoaded(context)
            // The key is suffixed with "_purchase_time". A null time is stored as 0, so readers
            // cannot tell "cleared" apart from the epoch.
            getPrefs()?.edit()?.putLong(key + "_purchase_time", time ?: 0)?.apply()
        }

        fun startWelcomeDiscountTimer(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val startTime = System.currentTimeMillis()
                getPrefs()?.edit()?.putLong(KEY_WELCOME_DISCOUNT_TIMER, startTime)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setWelcomePressed(context: Context?, pressed: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_WELCOME_PRESS, pressed)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setPrivacyPopup(context: Context?, shown: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_PRIVACY_POPUP, shown)?.apply()
            } catch (e: Exception) {
            }
        }

        fun startExclusiveDiscountTimer(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val startTime = System.currentTimeMillis()
                getPrefs()?.edit()?.putLong(KEY_EXCLUSIVE_DISCOUNT_TIMER, startTime)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setOngoingCallNotchShown(context: Context?, shown: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_ONGOING_CALL_NOTCH_SHOW, shown)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setCutCallSmallOngoing(context: Context?, cutcall: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_CALLIBGSMALL_SHOW, cutcall)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setChargingConnectPopup(context: Context?, shown: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_CHARGING_CONNECT_POPUP, shown)?.apply()
            } catch (e: Exception) {
            }
        }

        fun markPermissionPageVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_PERMISSION_VISITED, true)?.apply()
            } catch (e: Exception) {
            }
        }

        fun markPatricksNotchShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // Each holiday marker writes today's ISO date (yyyy-MM-dd) together with a shown
                // flag in one edit, so the two values are committed together.
                val today = LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(KEY_PATRICKS_NOTCH_DATE, today.toString())
                    putBoolean(KEY_PATRICKS_NOTCH_SHOWN, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun markValentineNotchShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(KEY_VALENTINE_NOTCH_DATE, today.toString())
                    putBoolean(KEY_VALENTINE_NOTCH_SHOWN, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun markUsPresidentDayShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(KEY_US_PRESIDENT_DAY_DATE, today.toString())
                    putBoolean(KEY_US_PRESIDENT_DAY_SHOWN, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun markPatricksVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(KEY_PATRICKS_VISITED_DATE, today.toString())
                    putBoolean(KEY_PATRICKS_VISITED, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun markValentineVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(KEY_VALENTINE_VISITED_DATE, today.toString())
                    putBoolean(KEY_VALENTINE_VISITED, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun markUsPresidentDayVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                getPrefs()?.edit()?.apply {
                    putString(KEY_US_PRESIDENT_DAY_VISITED_DATE, today)
                    putBoolean(KEY_US_PRESIDENT_DAY_VISITED, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun markTestimonialSubmitted(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_TESTIMONIAL_SUBMITTED, true)?.apply()
            } catch (e: Exception) {
            }
        }

        /** The premium screen has opened on start as many times as MyAppIsland.getPremiumShowLimit allows. */
        fun isPremiumShowLimitReached(context: Context): Boolean {
            return try {
                ensurePrefsLoaded(context)
                (getPrefs()?.getInt("key_premium_show_count", 0) ?: 0) >= MyAppIsland.getPremiumShowLimit()
            } catch (_: Exception) {
                true
            }
        }

        /** Counts one opening of the premium screen on start. */
        fun increasePremiumShowCount(context: Context) {
            try {
                ensurePrefsLoaded(context)
                val count = getPrefs()?.getInt("key_premium_show_count", 0) ?: 0
                getPrefs()?.edit()?.putInt("key_premium_show_count", count + 1)?.apply()
            } catch (_: Exception) {
            }
        }

        fun markPremiumShownDate(context: Context) {
            try {
                ensurePrefsLoaded(context)
                val prefs = getPrefs()
                prefs?.edit()?.apply {
                    // The date is built with the device's default locale, so this string may
                    // differ in form from the LocalDate.toString() ISO dates used by the holiday
                    // markers.
                    val currentDate =
                        java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                            .format(java.util.Date())
                    putString(KEY_PREM_SHOWNDATE, currentDate)
                    apply()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun markPurchaseIssue(context: Context) {
            ensurePrefsLoaded(context)
            val prefs = getPrefs()
            // The comparison is with false, not just a truth test, so a null prefs skips the
            // block. This lets prefs be used without ?. inside. The flag is only ever set to true
            // here, never cleared.
            if (prefs?.getBoolean("USER_HAS_PURCHASE_ISSUE", false) == false) {
                prefs.edit().putBoolean("USER_HAS_PURCHASE_ISSUE", true).apply()
            }
        }

        fun startTrialIfNeeded(context: Context) {
            ensurePrefsLoaded(context)
            try {
                val prefs = getPrefs()
                // The start time is written only when the key is absent, so repeated calls never
                // restart the trial. A stored value of 0 still counts as started.
                if (prefs?.contains("trial_start_date") != true) {
                    val startTime = System.currentTimeMillis()
                    prefs?.edit()?.putLong("trial_start_date", startTime)?.apply()
                }
            } catch (e: Exception) {
            }
        }

        fun saveLiveScoreMatchIds(context: Context?, upcomingMatchIds: List<Int>) {
            try {
                context?.let { ensurePrefsLoaded(it) }

                // Zero ids are dropped before comparing, so a stored "0" always counts as stale.
                // Ids are compared as strings because they are stored as a string set.
                val validMatchIds = upcomingMatchIds
                    .filter { it != 0 }
                    .map { it.toString() }
                    .toSet()

                val prefs = getPrefs()
                // The stored set is copied with toMutableSet before it is changed. Editing the set
                // that getStringSet returns and writing it back is not reliable with
                // SharedPreferences.
                val matchIds = prefs?.getStringSet("add_live_score_to_notch_Match_c_", setOf())
                    ?.toMutableSet()

                if (matchIds != null) {
                    // stored matches that are no longer upcoming get dropped
                    val hasStaleIds = (matchIds - validMatchIds).isNotEmpty()

                    // Stored ids that are not in the upcoming list are removed, but upcoming ids
                    // that are not already stored are never added. When the stored set is a subset
                    // of the valid ids, the write is skipped entirely. Example: stored {"5","9"},
                    // upcoming [9, 0, 12] leaves {"9"}.
                    if (hasStaleIds) {
                        matchIds.retainAll(validMatchIds)
                        getPrefs()?.edit()?.apply {
                            putStringSet("add_live_score_to_notch_Match_c_", matchIds)
                            apply()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        fun setPlayClearAllSound(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_PLAY_CLEARALL_SOUND, value)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun setSwipeToRemoveNotif(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_SWIPE_TO_REMOVE_NOTIF, value)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun setResponseSuccess(context: Context, status: Boolean) {
            ensurePrefsLoaded(context)
            getPrefs()?.edit()?.putBoolean("key_response_succ", status)?.apply()
        }

        fun setTimerNotch(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_NOTCH_TIMER, value)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun setShowFastForwardMusic(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_SHOW_FAST_FORWARD_MUSIC, value)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun setShowIncomingCallOnLockScreen(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_SHOW_INCOMING_CALL_ON_LOCKSCREEN, value)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun setShowFixedNotchInLandscape(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putBoolean(KEY_SHOW_FIXED_NOTCH_IN_LANDSCAPE, value)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        fun saveYearlyPlanEnd(context: Context, selectedDate: Long, selectedNum: Int) {
            ensurePrefsLoaded(context)
            // The end date is derived from the selected start and the number of years. Listeners
            // are notified only after the write is queued with apply(), which is asynchronous.
            val planEndDate = addYears(selectedDate, selectedNum)
            getPrefs()?.edit()?.putLong(KEY_Y_PLAN_ENDDATE, planEndDate)?.apply()
            MyAppIsland.notifyPremiumChanged(context)
        }

        fun addManualApp(context: Context?, pkg: String?, name: String?) {
            try {
                val p = pkg?.trim().orEmpty()
                val n = name?.trim().orEmpty()
                if (p.isEmpty()) return
                // This app's own package is never saved. With a null context this check is
                // skipped, because packageName is null and p is already non-empty.
                if (p == context?.packageName) return
                context?.let { ensurePrefsLoaded(it) }
                val current = getManualAddedApps(context)

                val exists = current.containsKey(p)
                // An app that is not yet saved is added only when it has a name. Calling again
                // with a blank name for a saved app clears its name to "". Any other case returns
                // without writing, so re-adding an existing app never renames it.
                when {
                    !exists && n.isNotEmpty() -> current[p] = n
                    exists && n.isEmpty() -> current[p] = ""
                    else -> return
                }
                // each entry is stored as "package:::name"
                val encoded = current
                    .map { (k, v) -> "$k:::$v" }
                    .toMutableSet()
                getPrefs()?.edit()?.putStringSet(KEY_MANUAL_APPS, encoded)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val KEY_MANUAL_ADDED_APPS = "key_manual_added_apps"
        private const val KEY_BORDER_ANIMATION_STYLE = "border_animation_style"
        private const val KEY_BORDER_ANIMATION_SPEED = "border_animation_speed"
        private const val KEY_BORDER_ANIMATION_WIDTH = "border_animation_width"
        private const val KEY_BORDER_ANIMATION_SINGLE_COLOR = "border_animation_single_color"
        private const val KEY_PREMIUM_SHOWNDATE = "key_premium_showndate"
        private const val KEY_PREMIUM_TIMER_START = "welcome_discount_timer_start"

        private const val WELCOME_DISCOUNT_DURATION_MS = 60 * 60 * 1000L
        private const val HOLI_VISITED_KEY = "holi_visited"
        private const val HOLI_VISITED_DATE_KEY = "holi_visited_date"
        private const val CHRISTMAS_VISITED_KEY = "christmas_visited"
        private const val CHRISTMAS_VISITED_DATE_KEY = "christmas_visited_date"
        private const val KEY_SHOW_WHEN_DND = "key_show_when_dnd"
        private const val KEY_ALLOW_CLICK_NOTIFICATION_IN_LOCK = "key_allow_click_notif_in_lock"
        private const val KEY_PREMIUM_FEATURE_UNLOCK_TIME = "key_premium_feature_unlock_time"
        private const val SINGLE_COLOR_KEY = "notch_original_app_color_"
        private const val KEY_ALLOW_SMALL_NOTIFICATION_IN_LOCK = "key_allow_small_notif_in_lock"


        /**
         * The stored modes map as follows: 0 and 1 are light, 2 is dark, and 3 follows the system
         * night mode. Unknown values and errors fall back to light.
         */
        fun isDarkModeEnabled(context: Context): Boolean {
            return try {
                when (getDarkThemeCallSummary(context)) {
                    0 -> false
                    1 -> false
                    2 -> true
                    3 -> (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    else -> false
                }
            } catch (e: Exception) {
                false
            }
        }

        fun isVibrateAlertEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // Only an explicit stored false disables this. A missing key, missing prefs, or an
                // exception all read as enabled.
                !(getPrefs()?.getBoolean("key_vibrate_alert_enable", true) == false)
            } catch (e: Exception) {
                true
            }
        }

        fun isPrivacyPopup(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_privacy_popup",false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isAllowClickNotifInLock(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // Only an explicit stored false turns this off. Missing prefs read as allowed.
                !(getPrefs()?.getBoolean(
                    KEY_ALLOW_CLICK_NOTIFICATION_IN_LOCK,
                    true
                ) == false)
            } catch (e: Exception) {
                true
            }
        }

        fun isAllowSmallNotifInLock(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                !(getPrefs()?.getBoolean(
                    KEY_ALLOW_SMALL_NOTIFICATION_IN_LOCK,
                    true
                ) == false)
            } catch (e: Exception) {
                true
            }
        }

        fun isWarningDialogShow(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_warning_dialog_show",false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isChargingAutoWake(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_charging_auto_wake",false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isHideInLockscreen(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_hide_in_lockscreen",false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isHideSmallNotchOnCamera(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val isHide = getPrefs()?.getBoolean("hide_the_small_notch_on_camera",
                    false
                ) ?: false
                // Reading this setting also pushes the value to NotchController, so this call has
                // that side effect.
                NotchController.enabled = isHide
                isHide
            } catch (e: Exception) {
                false
            }
        }

        fun isHideWeatherWithNotification(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // The default differs by path. A missing key gives true, but missing prefs give
                // false, and an exception gives true.
                val enabled = getPrefs()?.getBoolean("key_hide_weather_with_notification",
                    true
                ) ?: false
                enabled
            } catch (e: Exception) {
                true
            }
        }

        fun isVoipCallEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val isVoipCall = getPrefs()?.getBoolean("key_voip_call_enable",
                    true
                ) ?: true
                // Reading this setting also updates the dialed flag on CallOverlayController.
                CallOverlayController.setDialedFlag(isVoipCall)
                isVoipCall
            } catch (e: Exception) {
                true
            }
        }

        fun isVibrateOnTouch(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getBoolean("key_vibrate_on_touch", true) ?: true
            } catch (e: Exception) {
                return true
            }
        }

        fun isSmallChargingConnectPopup(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_small_charging_connect_popup",
                    false
                ) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isShowOngoingCallDuringGame(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_show_ongoing_call_during_game", true) ?: true
            } catch (e: Exception) {
                true
            }
        }


        /**
         * The key is built per token as "logged_" plus the token, so each token has its own flag.
         */
        fun isLoggedIn(context: Context?, token: String): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("logged_$token", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isQuickClickFirstTime(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("quick_click_1st_time", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isGranted(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("is_granted", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun getWeatherManualLocation(context: Context?, defaultVal: String): String {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getString("weather_manual_location", defaultVal) ?: defaultVal
            } catch (e: Exception) { defaultVal }
        }

        fun getWeatherManualLongitude(context: Context?, defaultVal: String): String {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getString("weather_manual_longitude", defaultVal) ?: defaultVal
            } catch (e: Exception) { defaultVal }
        }

        fun getWeatherTemperatureFormat(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt("weather_temperature_format", 0) ?: 0
            } catch (e: Exception) {
                0
            }
        }

        fun getWeatherTime12or24Format(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt("weather_time_12_24_format", 0) ?: 0
            } catch (e: Exception) {
                0
            }
        }

        fun getNotificationTextButtonTextSize(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // 63 is the default size whenever nothing is stored or reading fails.
                getPrefs()?.getInt("notification_text_button_text_size", 63) ?: 63
            } catch (e: Exception) {
                63
            }
        }






        fun isShowWhenDnd(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_SHOW_WHEN_DND,false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Write failures are swallowed silently, and with no loaded prefs nothing is stored.
         */
        fun setStandByDigitalClockNumber(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.apply {
                    edit {
                        putInt("stand_by_digital_clock_number", value)
                    }
                }
            } catch (e: Exception) { }
        }

        fun setStandByDigitalClockSubViewNumber(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.apply {
                    edit {
                        putInt("stand_by_digital_clock_sub_view_number", value)
                    }
                }
            } catch (e: Exception) { }
        }

        fun setBorderAnimationStyle(context: Context?, style: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit { putInt(KEY_BORDER_ANIMATION_STYLE, style) }
            } catch (e: Exception) {}
        }
        fun setBorderAnimationSpeed(context: Context?, speed: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit { putInt(KEY_BORDER_ANIMATION_SPEED, speed) }
            } catch (e: Exception) {}
        }
        fun setBorderAnimationWidth(context: Context?, width: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit { putInt(KEY_BORDER_ANIMATION_WIDTH, width) }
            } catch (e: Exception) {}
        }

        /**
         * The visited flag only counts when the stored date matches today's ISO date (yyyy-MM-dd).
         * On any other day it reads false, even if the flag is still set.
         */
        fun isChristmasVisited(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val lastVisitedDate = getPrefs()?.getString(CHRISTMAS_VISITED_DATE_KEY, "") ?: ""
                val today = LocalDate.now().toString()

                val isVisited = getPrefs()?.getBoolean(CHRISTMAS_VISITED_KEY, false) ?: false

                if (lastVisitedDate == today) {
                    isVisited
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }

        fun isChristmasNotchShown(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val lastShownDate = getPrefs()?.getString("christmas_notch_date", "") ?: ""
                val today = LocalDate.now().toString()
                val christmasNotchShown = getPrefs()?.getBoolean("christmas_notch_shown", false) ?: false
                // Both the date and the flag must match, so the shown state expires at local
                // midnight.
                val isShown = lastShownDate == today && christmasNotchShown

                isShown
            } catch (e: Exception) {
                false
            }
        }

        fun isHoliNotchShown(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val lastShownDate = getPrefs()?.getString("holi_notch_date", "") ?: ""
                val today = LocalDate.now().toString()
                val holiNotchShown = getPrefs()?.getBoolean("holi_notch_shown", false) ?: false
                // Return true only if it's today and notch already shown
                val isShown = lastShownDate == today && holiNotchShown
                isShown
            } catch (e: Exception) {
                false
            }
        }

        fun isHoliVisited(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val lastVisitedDate = getPrefs()?.getString(HOLI_VISITED_DATE_KEY, "") ?: ""
                val today = LocalDate.now().toString()
                val isVisited = getPrefs()?.getBoolean(HOLI_VISITED_KEY, false) ?: false

                if (lastVisitedDate == today) {
                    isVisited
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }

        fun getBorderAnimationStyle(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // The defaults are style 1, speed 4 and width 10. The same values are returned on
                // any exception.
                getPrefs()?.getInt(KEY_BORDER_ANIMATION_STYLE, 1) ?: 1
            } catch (e: Exception) {
                1
            }
        }
        fun getBorderAnimationSpeed(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt(KEY_BORDER_ANIMATION_SPEED, 4) ?: 4
            } catch (e: Exception) {
                4
            }
        }
        fun getBorderAnimationWidth(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt(KEY_BORDER_ANIMATION_WIDTH, 10) ?: 10
            } catch (e: Exception) {
                10
            }
        }
        fun setBorderAnimationSingleColor(context: Context?, colors: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putString(KEY_BORDER_ANIMATION_SINGLE_COLOR, colors)?.apply()
            } catch (e: Exception) {}
        }
        /**
         * This writes the value only when the key is absent, so an existing install keeps its
         * first recorded value on later runs.
         */
        fun initInstalledVersion(context: Context) {
            ensurePrefsLoaded(context)
            getPrefs()?.let {
                if (!it.contains("installed_version")) {
                    it.edit().putInt("installed_version", 47).apply()
                }
            }
        }

        fun getManualAddedApps(context: Context?): MutableMap<String, String> {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val prefs = getPrefs()
                val apps = prefs?.getStringSet(KEY_MANUAL_ADDED_APPS, emptySet()) ?: emptySet()
                val resultMap = mutableMapOf<String, String>()

                apps.forEach { app ->
                    val parts = app.split(":::", limit = 2)
                    if (parts.size == 2) {
                        resultMap[parts[0]] = parts[1]
                    }
                }
                return resultMap
            } catch (e: Exception) {
                // Any failure yields an empty map instead of throwing.
                return mutableMapOf()
            }
        }

        fun daysUntil(futureTime: Long): Int {
            val now = System.currentTimeMillis()
            if (now >= futureTime) return 0
            val diff = futureTime - now
            // This rounds up to whole days, so 25 hours left gives 2. Once the target time is
            // reached or passed, the result is 0.
            return (diff / (24 * 60 * 60 * 1000)).toInt() +
                    if (diff % (24 * 60 * 60 * 1000) > 0) 1 else 0
        }

        fun daysSince(pastTime: Long): Int {
            val now = System.currentTimeMillis()
            val diff = now - pastTime
            // A time that is now or in the future counts as 1, not 0, which matches the floor of 1
            // used below.
            if (diff <= 0) return 1
            val days = (diff / (24 * 60 * 60 * 1000)).toInt()
            val remainder = diff % (24 * 60 * 60 * 1000)
            // The result is in 30-day blocks, rounded up, with 1 as the floor. 45 days gives 1
            // full block plus 15 days left, so 2. Exactly 30 days with no spare milliseconds gives
            // 1, and any span under a day gives 1.
            return if (days == 0 && remainder > 0) 1 else (days / 30) +
                    if (days % 30 > 0 || remainder > 0) 1 else 0
        }

        /**
         * This adds the months and then a fixed 3 extra days. The value from get(DAY_OF_MONTH)
         * never exceeds getActualMaximum, so the clamp below has no effect after these add calls.
         * For example, Jan 31 plus 1 month gives Feb 28 or 29 (add clamps it), and plus 3 days
         * gives Mar 2 or 3.
         */
        fun addMonthsWithGrace(baseTime: Long, months: Int): Long {
            val cal = Calendar.getInstance()
            cal.timeInMillis = baseTime
            cal.add(Calendar.MONTH, months)
            cal.add(Calendar.DAY_OF_MONTH, 3)

            val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            if (cal.get(Calendar.DAY_OF_MONTH) > maxDay) {
                cal.set(Calendar.DAY_OF_MONTH, maxDay)
            }
            return cal.timeInMillis
        }

        /**
         * This adds the weeks and then a 2-day grace. For example, a base time 1 week before Mar
         * 10 gives Mar 12 at the same time of day.
         */
        fun addWeeksWithGrace(baseTime: Long, weeks: Int): Long {
            val cal = Calendar.getInstance()
            cal.timeInMillis = baseTime
            cal.add(Calendar.WEEK_OF_YEAR, weeks)
            cal.add(Calendar.DAY_OF_MONTH, 2)
            val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            if (cal.get(Calendar.DAY_OF_MONTH) > maxDay) {
                cal.set(Calendar.DAY_OF_MONTH, maxDay)
            }
            return cal.timeInMillis
        }

        fun getPremiumShownDate(context: Context): String? {
            ensurePrefsLoaded(context)
            return getPrefs()?.getString(KEY_PREMIUM_SHOWNDATE, null)
        }

        /**
         * This is the only getter here that passes a null context straight into ensurePrefsLoaded.
         * It has no try/catch around it.
         */
        fun isLimitedPremiumActive(context: Context?): Boolean {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return false
            val LPprem = prefs.getLong("limited_premium_end_time", -1L)
            val now = System.currentTimeMillis()
            return LPprem > now
        }

        fun getLimitedPremiumRemaining(context: Context): Pair<String, Int> {
            return try {
                ensurePrefsLoaded(context)

                val prefs = getPrefs() ?: return Pair(
                    StringResolver.getString(
                        context,
                        R.string.limited_premium_expired
                    ),
                    0
                )

                val endTime = prefs.getLong("limited_premium_end_time", -1L)
                val now = System.currentTimeMillis()

                // An end time that is 0 or negative, including the -1 default for "never set",
                // counts as expired.
                if (endTime <= 0 || now >= endTime) {
                    Pair(
                        StringResolver.getString(
                            context,
                            R.string.limited_premium_expired
                        ),
                        0
                    )
                } else {
                    val remaining = endTime - now

                    // Days left, rounded up
                    val daysLeft = ((remaining + 86399999L) / (24 * 60 * 60 * 1000L)).toInt()
                    val daysTotal = (remaining / (24 * 60 * 60 * 1000L)).toInt()
                    var hours = ((remaining % (24 * 60 * 60 * 1000L)) / (60 * 60 * 1000L)).toInt()

                    // With 23 hours left over, count it as one more full day
                    var finalDays = daysTotal
                    if (hours == 23) {
                        finalDays = daysTotal + 1
                        hours = 0
                    }

                    val text = when {
                        finalDays > 1 ->
                            StringResolver.getString(context, R.string.days_only, finalDays)

                        finalDays == 1 ->
                            // one day plus the remaining hours
                            if (hours > 0)
                                StringResolver.getString(
                                    context,
                                    R.string.one_day_and_hours_only,
                                    hours
                                )
                            else
                                StringResolver.getString(context, R.string.one_day_only)

                        else ->
                            StringResolver.getString(context, R.string.hours_only, hours.coerceAtLeast(1))
                    }

                    // The first field is the display text and the second is the days left rounded
                    // up. These can differ: 1 day 5 hours shows one day and 5 hours, while
                    // daysLeft is 2.
                    Pair(text, daysLeft)
                }

            } catch (e: Exception) {
                Pair(
                    StringResolver.getString(
                        context,
                        R.string.limited_premium_expired
                    ),
                    0
                )
            }
        }

        fun getWelcomeDiscountRemainingMillis(context: Context): Long {
            ensurePrefsLoaded(context)
            val startTime = getPrefs()?.getLong(KEY_PREMIUM_TIMER_START, 0L) ?: 0L
            if (startTime == 0L) {
               return 0L
            }

            val currentTime = System.currentTimeMillis()
            // This is a 1-hour window measured from the stored start time. A start time of 0 means
            // the timer never started, so the result is 0. The value is clamped at 0 once the hour
            // has passed.
            val remainingTime = WELCOME_DISCOUNT_DURATION_MS - (currentTime - startTime)

            return remainingTime.coerceAtLeast(0L)
        }

        /**
         * The first field is true only on the first call ever, and that call also stores the
         * current time as the unlock start. The second field is true while less than 7 days
         * (604800000 ms) have passed since that start. If prefs are unavailable or anything
         * throws, the result is (false, false).
         */
        fun getPremiumUnlockStatus(context: Context?): Pair<Boolean, Boolean> {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val prefs = getPrefs() ?: return Pair(false, false)
                val firstUnlockTime = prefs.getLong(KEY_PREMIUM_FEATURE_UNLOCK_TIME, -1)
                val currentTime = System.currentTimeMillis()
                val sevenDaysInMillis = 604800000L

                val isFirstTime = firstUnlockTime == -1L

                if (isFirstTime) {
                    // This writes asynchronously. Until the write lands, a concurrent caller can
                    // still read -1 and also be treated as first time.
                    prefs.edit().putLong(KEY_PREMIUM_FEATURE_UNLOCK_TIME, currentTime).apply()
                    return Pair(true, true)
                }

                val timeElapsed = currentTime - firstUnlockTime
                val isWithinWeek = timeElapsed < sevenDaysInMillis

                Pair(false, isWithinWeek)
            } catch (e: Exception) {
                Pair(false, false)
            }
        }


        /**
         * The progress value is mapped linearly onto the scale. 0 gives 0.5, 100 gives 1.0, and
         * each step adds 0.005.
         */
        fun getScaleFactor(context: Context?): Float {
            val progress = getAutoHideCircleSize(context)
            return 0.5f + (progress * 0.005f)
        }


        fun setNotchOriginalAppColor(context: Context?, packageName: String, colorHex: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // There is one key per package, made from the fixed prefix plus the package name.
                getPrefs()?.edit()?.putString(SINGLE_COLOR_KEY + packageName, colorHex)?.apply()
            } catch (e: Exception) {}
        }

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms. The L suffix makes the multiply use Long.
         */
        private const val dayMillis = 24 * 60 * 60 * 1000L
        private const val defaultDays = 15
        // The readers below reach the shared store through this name.
        @get:JvmName("readerPrefs")
        private val prefs: SharedPreferences? get() = getPrefs()

        /**
         * The saved date and the boolean flag must both match. A flag left over from an earlier
         * day reads as false because the date no longer equals today's ISO yyyy-MM-dd. With a null
         * context, reads use whatever prefs was already loaded, or give false.
         */
        fun isRepublicDayShownToday(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                val savedDate = prefs?.getString("republic_day_date", "") ?: ""
                val savedValue = prefs?.getBoolean("republic_day_shown", false) ?: false
                savedDate == today.toString() && savedValue
            } catch (e: Exception) {
                false
            }
        }


        /**
         * The stored value is "versionCode|yyyy-MM-dd", so a new version code or a new day each
         * give false. The date uses the default locale, so the writer of last_shown_version_date
         * must format it the same way, or the comparison never matches.
         */
        fun isVersionShownToday(context: Context, versionCode: Int): Boolean {
            return try {
                ensurePrefsLoaded(context)
                // SimpleDateFormat is created for each call because it is not thread-safe.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                val savedVersionDate = prefs?.getString("last_shown_version_date", null)
                val currentKey = "$versionCode|$today"
                savedVersionDate == currentKey
            } catch (e: Exception) {
                false
            }
        }


        /**
         * Matches only when key_premium_showndate holds today's date in the same yyyy-MM-dd
         * default-locale format. A missing value gives false.
         */
        fun isPremiumShownToday(context: Context): Boolean {
            return try {
                ensurePrefsLoaded(context)
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                val savedDate = prefs?.getString("key_premium_showndate", null)
                return today == savedDate
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * The key is built as "<key>_purchase_time". A missing entry or unloaded prefs gives 0.
         */
        fun getPurchaseTime(context: Context, key: String): Long {
            ensurePrefsLoaded(context)
            return prefs?.getLong(key+"_purchase_time",0L) ?: 0L
        }

        /**
         * A null context falls back to the application context. If neither is available, or prefs
         * are not loaded, the answer is false. An active trial is checked first. Otherwise access
         * holds only while extension_end_time, a millisecond timestamp, is strictly in the future.
         * The default -1 never passes that check.
         */
        fun hasPremiumAccess(context: Context?): Boolean {
            val ctx = context ?: MyAppIsland.getAppContext()?.applicationContext ?: return false
            ensurePrefsLoaded(ctx)
            val sp = prefs ?: return false
            if (isTrialActive(ctx)) return true
            val endTimeAll = sp.getLong("extension_end_time", -1L)
            if (endTimeAll > System.currentTimeMillis()) return true
            return false
        }

        /**
         * An end date of 0 or below means no plan. Otherwise the plan stays active only while
         * daysUntil reports at least one day left.
         */
        fun hasActiveWeeklyPlan(context: Context): Boolean {
            ensurePrefsLoaded(context)
            val endDate = prefs?.getLong("key_weekly_plan_enddate", 0L) ?: 0L
            if (endDate <= 0L) return false
            val daysRemaining = daysUntil(endDate)
            return daysRemaining > 0
        }

        /**
         * Records only the first time the feature is shown. Once a nonzero time is stored, later
         * calls keep it.
         */
        fun saveFeatureLastShownTime(context: Context) {
            try {
                ensurePrefsLoaded(context)
                val lastShownTime = prefs?.getLong("key_feature_last_shown_time", 0L) ?: 0L
                if (lastShownTime==0L) {
                    prefs?.edit()?.putLong("key_feature_last_shown_time", System.currentTimeMillis())
                        ?.apply()
                }

            } catch (e: Exception) {
            }
        }

        /**
         * The read and the write are separate steps, so two callers running at once can both read
         * the same count and lose one increment. apply() writes to disk in the background.
         */
        fun incrementAdsWatchedCount(context: Context) {
            ensurePrefsLoaded(context)
            val count = prefs?.getInt("ads_watched_count", 0) ?: 0
            prefs?.edit()?.putInt("ads_watched_count", count + 1)?.apply()
        }


        /**
         * Unlike most flags here, this one defaults to true, including when prefs are missing or
         * reading fails.
         */
        fun isDownloadNotchEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_download_notch", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isRepublicDayVisitedToday(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                val savedDate = prefs?.getString("republic_day_visited_date", "") ?: ""
                val savedValue = prefs?.getBoolean("republic_day_visited", false) ?: false
                savedDate == today && savedValue
            } catch (e: Exception) {
                false
            }
        }

        fun isLunarNewYearShownToday(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                val savedDate = prefs?.getString("lunar_new_year_date", "") ?: ""
                val savedValue = prefs?.getBoolean("lunar_new_year_shown", false) ?: false
                savedDate == today.toString() && savedValue
            } catch (e: Exception) {
                false
            }
        }

        fun isLunarNewYearVisitedToday(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                val savedDate = prefs?.getString("lunar_new_year_visited_date", "") ?: ""
                val savedValue = prefs?.getBoolean("lunar_new_year_visited", false) ?: false
                savedDate == today && savedValue
            } catch (e: Exception) {
                false
            }
        }

        fun isDefaultQuickControl(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_default_quick_control", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isClickableWhileAutoHide(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_clickable_while_auto_hide", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun setBrightnessOnQuickControl(context: Context?, value: Boolean) {
           try {
               context?.let { ensurePrefsLoaded(it) }
               prefs?.edit()?.putBoolean("key_brightness_on_quickcontrol", value)
                   ?.apply()
           } catch (e:Exception){

            }
        }
        fun isSmallWeatherLottieEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_small_weather_lottie", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isRingAlertEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_ring_alert_enable", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isSilentAlertEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_silent_alert_enable", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isLowBatteryEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_low_battery_enable", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isVoiceRecordingShown(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_show_voiceRecording", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isSilentNotification(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_silent_notification", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isWeatherInNotch(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_weather_in_notch", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** Master switch for the feature-highlight cards; on unless turned off. */
        fun isFeatureHighlightEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_feature_highlight_enabled", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        /** The Super Friday sale card is held back until the sale is unlocked. */
        fun isFridaySaleRestricted(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_friday_sale_restricted", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** The Super Friday sale was unlocked for this user. */
        fun isFridaySaleUnlocked(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_friday_sale_unlocked", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** The user hid the more-apps entry, so its highlight is not offered. */
        fun isMoreAppsHidden(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_more_apps_hidden", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** The expanded island stays pinned open instead of giving way to notifications. */
        fun isIslandPinned(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_island_pinned", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** The survey highlight is offered until the survey has been submitted. */
        fun shouldShowSurvey(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                !(prefs?.getBoolean("key_survey_submitted", false) ?: false)
            } catch (e: Exception) {
                false
            }
        }

        fun isCricScoreInNotch(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_cricscore_in_notch", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isWeatherRefreshIconShown(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_show_weather_refresh_icon", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isWeatherAndVolumePartitionEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("weather_and_volume_partition_enable", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isWeatherAutoDetect(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_weather_auto_detect", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun getNotchPositionXForCamera(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getInt("Notch_position_X_For_camera", 0) ?: 0
            } catch (e: Exception) {
                0
            }
        }
        fun setNotchPositionXForCamera(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.putInt("Notch_position_X_For_camera", value)?.apply()
            } catch (e: Exception) {

            }
        }
        /**
         * The missing-key default is 15, but on an exception it returns 0, so the two fallbacks
         * differ.
         */
        fun getNotchPositionYForCamera(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getInt("Notch_position_Y_For_camera", 15) ?: 15
            } catch (e: Exception) {
                0
            }
        }

        fun getNotchPositionXForCameraUnfold(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getInt("Notch_position_X_For_camera_unfold", 0) ?: 0
            } catch (e: Exception) {
                0
            }
        }
        fun setNotchPositionXForCameraUnfold(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.putInt("Notch_position_X_For_camera_unfold", value)?.apply()
            } catch (e: Exception) { }
        }

        /**
         * Same split as the folded Y value: 15 when the key is missing, 0 on an exception.
         */
        fun getNotchPositionYForCameraUnfold(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getInt("Notch_position_Y_For_camera_unfold", 15) ?: 15
            } catch (e: Exception) {
                0
            }
        }
        fun setNotchPositionYForCameraUnfold(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.putInt("Notch_position_Y_For_camera_unfold", value)?.apply()
            } catch (e: Exception) { }
        }

        fun isQuickAndNotificationPartitionEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("quick_and_notification_partition_enable", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isSmallNotchWeatherEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("key_is_small_notch_weather_enabled", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        /**
         * The default of 54 is used both when the key is missing and when reading fails.
         */
        fun getNotificationTitleSize(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getInt("notification_text_title_size", 54) ?: 54
            } catch (e: Exception) {
                54
            }
        }

        /**
         * The default of 59 is used both when the key is missing and when reading fails.
         */
        fun getNotificationSubTextSize(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getInt("notification_text_sub_text_size", 59) ?: 59
            } catch (e: Exception) {
                59
            }
        }

        /**
         * Returns one stored colour string per package name, or null when none is saved or reading
         * fails.
         */
        fun getOriginalAppColor(context: Context?,packageName: String) : String?{
            return try {
                context?.let { ensurePrefsLoaded(it) }
               prefs?.getString("notch_original_app_color_$packageName",null)
            } catch (e: Exception){
               null
            }
        }
        /**
         * A null context skips the write entirely. Any other key may be overwritten with an Int.
         */
        fun saveInt(context: Context?,key: String,value:Int){
            context?.let {
                try {
                    ensurePrefsLoaded(context)
                    // The inner apply() is SharedPreferences.Editor.apply, the async commit, not
                    // Kotlin's scope function.
                    prefs?.edit()?.apply {
                        putInt(key,value)
                        apply()
                    }
             }catch (e:Exception){}
            }
        }

        fun saveReferralCode(context: Context?, code: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.apply{
                    putString("referral_code", code)
                    apply()
                }
            } catch (e: Exception) { }
        }
        fun saveReferralCodeTimeCount(context: Context?, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.apply{
                    putInt("referral_code_time_count", value)
                    apply()
                }
            } catch (e: Exception) { }
        }
        fun setReferralCodeTimeUp(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.apply{
                    putBoolean("referral_code_time_s_up", value)
                    apply()
                }
            } catch (e: Exception) { }
        }
        fun setReferralCodeTimeUsed(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.apply{
                    putBoolean("referral_code_time_used", value)
                    apply()
                }
            } catch (e: Exception) { }
        }

        fun wasZenteNixEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.getBoolean("dynamic_island_was_enabled", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Rounds the elapsed time up to whole 365-day years and never returns less than 1. A
         * future or equal start gives 1. Example: 366 days gives 1 full year plus a partial one,
         * so 2. Exactly 730 days with no leftover millis gives 2. Leap days are not counted, since
         * a year here is always 365 days.
         */
        fun getYearsSince(startDateMillis: Long): Int {
            val now = System.currentTimeMillis()
            val diffMillis = now - startDateMillis
            if (diffMillis <= 0) return 1

            val daysPassed = (diffMillis / dayMillis).toInt()
            val remainingMillis = diffMillis % dayMillis

            // Less than one full day but some time passed still counts as the first year.
            if (daysPassed==0 && remainingMillis>0){
                return 1
            }
            val years = daysPassed/365

            // Any leftover day or millisecond starts a new year, so only exact multiples of 365
            // days return the plain quotient.
            if (daysPassed%365>0 || remainingMillis>0){
                return years+1
            }
            return years
        }

        /**
         * Same rounding as getYearsSince but in 7-day weeks, with a minimum of 1. Example: 8 days
         * gives 1 full week plus a partial one, so 2. Exactly 14 days gives 2.
         */
        fun getWeeksSince(startDateMillis: Long): Int {
            val now = System.currentTimeMillis()
            val diffMillis = now - startDateMillis
            if (diffMillis <= 0) return 1
            val daysPassed = (diffMillis / dayMillis).toInt()
            val remainingMillis = diffMillis % dayMillis

            if (daysPassed == 0 && remainingMillis > 0) return 1

            val weeks = daysPassed / 7

            if (daysPassed%7>0 || remainingMillis>0){
                return weeks+1
            }
            return weeks
        }

        // Helpers for date math
        fun addYears(timeInMillis: Long, years: Int): Long {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInMillis
            calendar.add(Calendar.YEAR, years)
            calendar.add(Calendar.DAY_OF_MONTH, defaultDays)
            // Adjust if day doesn't exist (e.g. Feb 29 in leap year)
            val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            // Calendar.add already keeps the day of month within range, so this check does not
            // change the result for dates built by add.
            if (calendar.get(Calendar.DAY_OF_MONTH) > maxDay) {
                calendar.set(Calendar.DAY_OF_MONTH, maxDay)
            }
            return calendar.timeInMillis
        }

        fun setCallSummaryBtnQuickControl(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                prefs?.edit()?.putBoolean("key_call_summary_btn_quick_control", value)
                    ?.apply()
            } catch (e:Exception){
            }
        }
        /**
         * The discount is active for one hour (3,600,000 ms) after welcome_discount_timer_start. A
         * start of 0 means the timer never began. A start in the future gives a negative elapsed
         * time, which counts as active.
         */
        fun isWelcomeDiscountActive(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val startTime = prefs?.getLong("welcome_discount_timer_start", 0L) ?: 0L
                if (startTime == 0L) return false
                val elapsed = System.currentTimeMillis() - startTime
                return elapsed < 60 * 60 * 1000L
            } catch (e: Exception) {
                false
            }
        }

        private const val SAVED_VERSION_CODE_KEY = "saved_version_code_key"

        private const val TRIAL_START_DATE = "trial_start_date"

        private const val KEY_RESPONSE_SUCC = "key_response_succ"

        private const val NOTCH_POSITION_Y = "Notch_position_Y_For_camera"

        private const val KEY_STANDBY_MODE = "enable_stand_by_mode"
        private const val KEY_AUTO_EXTEND_NOTCH_WITH_NOTIFICATION =
            "auto_extend_notch_with_notification"
        private const val KEY_SHOW_INCOMING_CALL_ON_LOCK_SCREEN = "key_show_incoming_call_on_lock_screen"
        private const val KEY_FEATURE_LAST_SHOWN_TIME = "key_feature_last_shown_time"



        private const val IS_SECOND_ROUND_NOTCH_POS = "second_round_notch_pos"
        private const val NOTCH_ROTATION_ENABLE = "key_rotation_enable"
        private const val NOTCH_MULTIPLE_ENABLE = "key_multiple_notch"


        private const val KEY_SCREEN_RECORDER_SHOWING_COUNTDOWN = "key_screen_recorder_countdown"

        private const val KEY_MAP_NAVIGATION_ENABLE = "key_map_navigation_enable"

        private const val KEY_ALARM_NOTCH = "key_alarm_notch"
        private const val KEY_ADJUST_VOLUME_PRESS_HOLD = "key_adjust_volume_press_hold"
        private const val KEY_CHARGING_AUTO_WAKE = "key_charging_auto_wake"


        private const val AUTO_HIDE_CIRCLE_SIZE_IN_PECENT = "auto_hide_circle_size_in_pecent"


        /**
         * Returns (whole days left, under-one-day flag), or (-1, false) when prefs are missing,
         * the trial length is not positive, no start time is stored, or anything throws. Example:
         * a 7-day trial started 6.5 days ago leaves 43,200,000 ms, giving (0, true). Once the
         * trial has ended the result is (0, false), never a negative count.
         */
        suspend fun getTrialRemainingDays(context: Context): Pair<Long, Boolean> {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return Pair(-1L, false)
            return try {
                val trialDays = MyAppIsland.getParsedIntDefaultSeven()
                if (trialDays > 0) {
                    val trialStartDate = prefs.getLong(TRIAL_START_DATE, -1L)
                    if (trialStartDate > 0) {
                        // The 1000L literal makes the whole product Long, so a large trialDays
                        // value cannot overflow Int arithmetic.
                        val endTime = trialStartDate + (trialDays * 24 * 60 * 60 * 1000L)
                        val currentTime = System.currentTimeMillis()
                        val remainingMillis = endTime - currentTime
                        // Integer division rounds down, so 1.9 days left reports 1.
                        val remainingDays: Long = if (remainingMillis > 0) remainingMillis / (24L * 60 * 60 * 1000) else 0L
                        // True only when some time remains but less than one full day (1 to
                        // 86,399,999 ms), which is exactly when remainingDays is 0 but the trial
                        // is still running.
                        val isOneDay = remainingMillis in 1..(24L * 60 * 60 * 1000 - 1)
                        Pair(remainingDays, isOneDay)
                    } else Pair(-1L, false)
                } else Pair(-1L, false)
            } catch (e: Exception) { Pair(-1L, false) }
        }

        /**
         * Percentage value, 80 when unset or unreadable.
         */
        fun getAutoHideCircleSize(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt(AUTO_HIDE_CIRCLE_SIZE_IN_PECENT, 80) ?: 80
            } catch (e: Exception) {
                80
            }
        }

        /**
         * Each package has its own key, with the package name appended to
         * "notch_custom_app_color_". Returns null when no color is set.
         */
        fun getNotchCustomAppColor(context: Context?, packageName: String): String? {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getString("notch_custom_app_color_$packageName", null)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Removing a key that is absent leaves the prefs unchanged.
         */
        fun removeNotchCustomAppColor(context: Context?, packageName: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.remove("notch_custom_app_color_$packageName")?.apply()
            } catch (e: Exception) {
                // no-op
            }
        }

        fun isAlbumAsMusicBg(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_ALBUM_AS_MUSIC_BG, false) ?: false
            } catch (e: Exception) { false }
        }

        /**
         * These feature toggles default to enabled (true) when unset or unreadable.
         */
        fun isMapNavigationEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_MAP_NAVIGATION_ENABLE, true) ?: true
            } catch (e: Exception) { true }
        }

        fun isScreenRecorderEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_SCREEN_RECORDER_ENABLE, true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isScreenRecorderCountdownEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_SCREEN_RECORDER_SHOWING_COUNTDOWN, true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isStopwatchNotchEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_STOPWATCH_NOTCH, true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        /**
         * Defaults to disabled (false).
         */
        fun isStandByModeEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_STANDBY_MODE, false) ?: false
            } catch (e: Exception) { false }
        }

        fun hasYearlyPlan(context: Context): Boolean {
            ensurePrefsLoaded(context)
            // The stored value is an end timestamp. 0 means no plan, and daysUntil must also be
            // positive.
            val endDate = getPrefs()?.getLong("key_yearly_plan_enddate", 0L) ?: 0L
            return endDate > 0L && daysUntil(endDate) > 0
        }

        /**
         * Defaults to true when unset or unreadable.
         */
        fun getSecondRoundNotchPos(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(IS_SECOND_ROUND_NOTCH_POS, true) ?: true
            } catch (e: Exception) { true }

        }

        fun setRotationEnabled(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(NOTCH_ROTATION_ENABLE, enable)?.apply()
            } catch (e: Exception) {
                // no-op
            }
        }

        fun setMultipleNotchEnabled(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(NOTCH_MULTIPLE_ENABLE, enable)?.apply()
            } catch (e: Exception) {
                // no-op
            }
        }

        /**
         * Writes asynchronously through apply(). Does nothing when prefs are not available.
         */
        fun setNotchPositionYForCamera(context: Context?, y: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.let {
                    val editor = it.edit()
                    editor.putInt(NOTCH_POSITION_Y, y)
                    editor.apply()
                }
            } catch (e: Exception) {
                // no-op
            }
        }

        fun isResponseSuccessful(context: Context): Boolean {
            ensurePrefsLoaded(context)
            return getPrefs()?.getBoolean(KEY_RESPONSE_SUCC, false) ?: true
        }

        /**
         * 0 means no version code has been saved yet.
         */
        fun getSavedVersionCode(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt(SAVED_VERSION_CODE_KEY, 0) ?: 0
            } catch (e: Exception) { 0 }
        }

        fun isWelcomePopupEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_WELCOME_POPUP, false) ?: false
            } catch (_: Exception) { false }
        }

        fun isWelcomePressed(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(KEY_WELCOME_PRESS, false) ?: false
            } catch (_: Exception) { false }
        }

        fun setAlarmNotch(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_ALARM_NOTCH, enable)?.apply()
            } catch (_: Exception) {}
        }

        fun getChargingConnectPopupNotchNumber(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt("key_charging_connect_popup_notch_number", 0) ?: 0
            } catch (_: Exception) { 0 }
        }

        fun setAdjustVolumePressHold(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_ADJUST_VOLUME_PRESS_HOLD, enable)?.apply()
            } catch (_: Exception) {}
        }

        fun setChargingAutoWake(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_CHARGING_AUTO_WAKE, enable)?.apply()
            } catch (_: Exception) {}
        }



        /**
         * The popup can only appear when the third flag is set and the call-end layout has been
         * shown. When the second flag is also set, it always shows. Otherwise it is limited by a
         * daily count and a minimum gap in minutes. This method never writes the last show time.
         */
        fun shouldShowCallEndNotch(context: Context): Boolean {
            try {
                ensurePrefsLoaded(context)
                val isEnable = MyAppIsland.isThirdFlagSet()
                val isLayInflated = isCallEndLayoutShown(context)

                // Check if both flags are set
                val canShowBasedOnFlags = isEnable && isLayInflated

                if (canShowBasedOnFlags) {
                    val isToShow = MyAppIsland.isSecondFlagSet()
                    if (isToShow) {
                        return true
                    } else {
                        val saved = System.currentTimeMillis()
                        val maxCount = MyAppIsland.getIntervalSeconds()
                        val onceInXMinutes = MyAppIsland.getMaxCount()
                        val lastTime = getPrefs()?.getLong("call_end_last_time", 0) ?: 0L
                        val lastDate = getPrefs()?.getString("call_end_last_date", "") ?: ""
                        // The day key uses the device-local calendar, for example "20240131", so
                        // the count resets at local midnight.
                        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
                        var todayCount = getPrefs()?.getInt("call_end_today_count", 0) ?: 0

                        // Reset counter if date changed
                        if (lastDate != today) {
                            getPrefs()?.edit()?.putInt("call_end_today_count", 0)?.putString("call_end_last_date", today)?.apply()
                            todayCount = 0
                        }

                        // Check intervals
                        val timeSinceLast = TimeUnit.MILLISECONDS.toMinutes(saved - lastTime)
                        // Shows only while today's count is below MyAppIsland.getMaxCount() and at
                        // least MyAppIsland.getIntervalSeconds() minutes have passed. The local
                        // names are paired the other way round from these calls.
                        val shouldShow = todayCount < onceInXMinutes && timeSinceLast >= maxCount

                        return shouldShow
                    }
                }

                return false
            } catch (e: Exception) {
                return true
            }
        }

        // Records the first check time; afterwards true once 23 hours have passed since it
        fun shouldShowFeaturePopup(context: Context): Boolean {
            try {
                ensurePrefsLoaded(context)
                val currentTime = System.currentTimeMillis()
                val lastShown = getPrefs()?.getLong(KEY_FEATURE_LAST_SHOWN_TIME, 0L) ?: 0L
                // The first call only stores the current time and returns false, so nothing is
                // shown on first use.
                if (lastShown == 0L) {
                    getPrefs()?.edit()?.putLong(KEY_FEATURE_LAST_SHOWN_TIME, currentTime)?.apply()
                    return false
                }
                // 23 hours is 82,800,000 ms. Nothing here updates the stored time, so once that
                // gap is reached every later call returns true.
                if (currentTime - lastShown >= 23 * 60 * 60 * 1000L) {
                    return true
                }
            } catch (e: Exception) {
                // no-op
            }
            return false
        }

        /**
         * False when no trial start is stored (-1 or 0), or when reading fails.
         */
        fun isTrialOneHourPassed(context: Context): Boolean {
            try {
                ensurePrefsLoaded(context)
                getPrefs()?.apply {
                    val trialStartDate = getLong(TRIAL_START_DATE, -1L)
                    if (trialStartDate > 0) {
                        val oneHourInMillis = 60 * 60 * 1000L // 1 hour in milliseconds
                        val currentTime = System.currentTimeMillis()
                        val timeDiff = currentTime - trialStartDate
                        return timeDiff >= oneHourInMillis
                    }
                }
                return false
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * Uses a fixed 7 days, separate from the configurable trial length in
         * getTrialRemainingDays.
         */
        fun isTrialWeekPassed(context: Context): Boolean {
            try {
                ensurePrefsLoaded(context)
                getPrefs()?.apply {
                    val trialStartDate = getLong(TRIAL_START_DATE, -1L)
                    if (trialStartDate > 0) {
                        val oneWeekInMillis = 7 * 24 * 60 * 60 * 1000L // 7 days in milliseconds
                        val currentTime = System.currentTimeMillis()
                        val timeDiff = currentTime - trialStartDate
                        return timeDiff >= oneWeekInMillis
                    }
                }
                return false
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * Builds the preferences when getPrefs() is still null, or again once the user has
         * unlocked if the cached instance came from device-protected storage; otherwise repeated
         * calls are cheap and keep the existing instance. setPrefs then caches the file named
         * "time_pref_key". Any failure is swallowed, and callers then get their defaults.
         */
        fun ensurePrefsLoaded(context: Context?) {
            try {
                val unlocked = (context?.getSystemService(Context.USER_SERVICE) as? UserManager)?.isUserUnlocked == true
                if (getPrefs() == null || (prefsDeviceProtected && unlocked)) {
                    val instance = NotchPreferences(context)
                    setPrefs(instance.openPrefs("time_pref_key"))
                    prefsDeviceProtected = !unlocked
                }
            } catch (e: Exception) {
                // ignore
            }
        }

        /**
         * Empty string when no match id is stored.
         */
        fun getCurrentCricMatchId(context: Context?): String {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getString("current_cric_match_id", "") ?: ""
            } catch (_: Exception) { "" }
        }



        /**
         * True only if the stored date equals today's ISO date (for example "2024-04-10") and the
         * shown flag is set. The flag alone from an earlier day does not count.
         */
        fun isEidAlFitrNotchShown(context: Context?): Boolean {
            return try {
                // Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                val today = LocalDate.now()
                val savedDate = getPrefs()?.getString("eid_al_fitr_notch_date", "") ?: ""
                val hasShown = getPrefs()?.getBoolean("eid_al_fitr_notch_shown", false) ?: false
                savedDate == today.toString() && hasShown
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Both the visit date and the flag must match today. A visit recorded on an earlier day
         * reads as false.
         */
        fun isEidAlFitrVisitedToday(context: Context?): Boolean {
            return try {
                // Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                val today = LocalDate.now()
                val lastVisit = getPrefs()?.getString("eid_al_fitr_visited_date", "") ?: ""
                val visitedToday = getPrefs()?.getBoolean("eid_al_fitr_visited", false) ?: false
                (lastVisit == today.toString() && visitedToday)
            } catch (e: Exception) {
                false
            }
        }

        fun isSuperSundayVisitedToday(context: Context?): Boolean {
            return try {
                // Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                val today = LocalDate.now().toString()
                val lastVisit = getPrefs()?.getString("super_sunday_visited_date", "") ?: ""
                val visitedToday = getPrefs()?.getBoolean("super_sunday_visited", false) ?: false
                if (lastVisit == today && visitedToday) true else false
            } catch (e: Exception) {
                false
            }
        }

        fun isSuperSundayShown(context: Context?): Boolean {
            return try {
                // Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                val today = LocalDate.now()
                val savedDate = getPrefs()?.getString("super_sunday_date", "") ?: ""
                val hasShown = getPrefs()?.getBoolean("super_sunday_shown", false) ?: false
                savedDate == today.toString() && hasShown
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Stores today's ISO date together with the shown flag in one edit, so both values are
         * written together.
         */
        fun markChristmasNotchShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                getPrefs()?.edit()?.putString("christmas_notch_date", today.toString())
                    ?.putBoolean("christmas_notch_shown", true)?.apply()
            } catch (e: Exception) {
                // no-op
            }
        }

        fun isMakarSankrantiVisitedToday(context: Context?): Boolean {
            return try {
                // Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                val today = LocalDate.now().toString()
                val lastVisit = getPrefs()?.getString("makar_sankranti_visited_date", "") ?: ""
                val visitedToday = getPrefs()?.getBoolean("makar_sankranti_visited", false) ?: false
                if (lastVisit == today && visitedToday) true else false
            } catch (e: Exception) {
                false
            }
        }

        fun isMakarSankrantiNotchShown(context: Context?): Boolean {
            return try {
                // Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                val today = LocalDate.now()
                val savedDate = getPrefs()?.getString("makar_sankranti_date", "") ?: ""
                val hasShown = getPrefs()?.getBoolean("makar_sankranti_shown", false) ?: false
                savedDate == today.toString() && hasShown
            } catch (e: Exception) {
                false
            }
        }

        fun isAutoExtendNotchWithNotification(context: Context?): Boolean {
            return try {
                /// Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                getPrefs()?.getBoolean(KEY_AUTO_EXTEND_NOTCH_WITH_NOTIFICATION, true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isShowIncomingCallOnLockScreen(context: Context?): Boolean {
            return try {
                /// Ensure preferences are loaded
                context?.let {
                    ensurePrefsLoaded(it)
                }
                getPrefs()?.getBoolean(KEY_SHOW_INCOMING_CALL_ON_LOCK_SCREEN, true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        /**
         * True while the manual premium flag written by setManualPremium is set; false when it was
         * never set, prefs are missing or reading fails.
         */
        fun isAlwaysAllowed(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_manual_premium", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Active for 3 hours (10,800,000 ms) after the stored start time. A start time of 0 means
         * the timer was never started.
         */
        fun isExclusiveDiscountActive(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val startTime = getPrefs()?.getLong("exclusive_discount_timer_start", 0L) ?: 0L
                if (startTime == 0L) return false

                val currentTime = System.currentTimeMillis()
                val durationMillis = 3 * 60 * 60 * 1000L // 3 hours in milliseconds
                val timePassed = currentTime - startTime
                timePassed < durationMillis
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Runs only when the accessibility service exposes a context. With no trial start stored,
         * the default of -1 makes the elapsed time huge, so the 5-hour check passes and the result
         * depends only on reviewIsComplete.
         */
        fun shouldShowReview(): Boolean {
            MyAccesibilityService.getContext()?.let { ctx ->
                ensurePrefsLoaded(ctx)
                getPrefs()?.apply {
                    val trialStartDate = getLong(TRIAL_START_DATE, -1L)
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - trialStartDate > 5 * 60 * 60 * 1000L) {
                        if (!getBoolean("reviewIsComplete", false)) return true
                    }
                } ?: return false
            }
            return false
        }

        /**
         * Picks 1 or 2 with equal odds once per day and stores it with the date, so every call on
         * the same day returns the same value. It falls back to 1 when prefs are unavailable.
         */
        fun getExclusiveThemeRandom(context: Context): Int {
            ensurePrefsLoaded(context)
            getPrefs()?.apply {
                val savedDate = getString("exclusive_theme_random_date", null)
                val today = getTodayDateString()

                if (savedDate == today) {
                    return getInt("exclusive_theme_random_value", 1)
                } else {
                    val random = if (Math.random() < 0.5) 1 else 2
                    edit().putInt("exclusive_theme_random_value", random).putString("exclusive_theme_random_date", today).apply()
                    return random
                }
            }
            return 1
        }

        // Central preferences accessor.
        fun getPrefs(): SharedPreferences? {
            return sharedPreferences
        }

        private val gracePeriodMillis = 7L * dayMillis
        private val minutesLimit: Int = if (BuildConfig.DEBUG) 5 else 35

        @SuppressLint("ApplySharedPref")
        fun markChristmasVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                getPrefs()?.edit()
                    ?.putString("christmas_visited_date", today)
                    ?.putBoolean("christmas_visited", true)
                    ?.apply()
            } catch (ignored: Exception) {

            }
        }
        // ---------------------------------------------------------
// PLAN & EXTENSION DATE FUNCTIONS
// ---------------------------------------------------------

        fun extendWeeklyPlan(context: Context, numWeeks: Int) {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return
            val currentTime = System.currentTimeMillis()

            // numWeeks is multiplied as Int by 7 before the Long day length is applied, so for
            // example 2 weeks gives 14 * 86400000 = 1209600000 ms. A negative numWeeks shortens
            // the plan.
            val extensionDurationMillis = numWeeks * 7 * 86400000L

            val currentEndTime = prefs.getLong("key_weekly_plan_enddate", 0)

            // If the plan is still running, the extension stacks on the existing end time. If it
            // has lapsed or was never set (0), it counts from now, so unused time is kept but
            // expired time is never refunded.
            val newEndTime: Long = if (currentEndTime > currentTime) {
                currentEndTime + extensionDurationMillis
            } else {
                currentTime + extensionDurationMillis
            }


            prefs.edit()
                .putLong("key_weekly_plan_enddate", newEndTime)
                .apply()

            // The premium state is refreshed after the write so that it reflects the new end time.
            // apply() writes asynchronously, but the in-memory prefs already hold the new value.
            MyAppIsland.refreshPremiumState(context)

        }

        fun extendMonthlyPlan(context: Context, numWeeks: Int) {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return
            val extensionDurationMillis = numWeeks * 7 * 86400000L

            val currentTime = System.currentTimeMillis()
            val currentEndTime = prefs.getLong("key_monthly_plan_enddate", 0)

            // This follows the same stacking rule as the weekly plan. An active end time is
            // extended, and an expired or unset one restarts from now.
            val newEndTime: Long = if (currentEndTime > currentTime) {
                currentEndTime + extensionDurationMillis
            } else {
                currentTime + extensionDurationMillis
            }

            prefs.edit()
                .putLong("key_monthly_plan_enddate", newEndTime)
                .apply()


            MyAppIsland.refreshPremiumState(context)

        }

        fun isMonthlyPlanActive(context: Context): Boolean {
            ensurePrefsLoaded(context)
            val monthlyEndTime = getPrefs()?.getLong("key_monthly_plan_enddate", 0L) ?: 0L
            // An end time of 0 means no monthly plan was ever bought. It is rejected before
            // daysUntil is consulted.
            return monthlyEndTime > 0 && daysUntil(monthlyEndTime) > 0
        }

        // Alternates between 35 and 50 once per day
        fun getDailyPercent(context: Context): Int {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return 35
            // The date string marks the day on which the stored value was last toggled, so
            // repeated calls on one day return the same value.
            val savedDate = prefs.getString("daily_percent_date", null)
            val today = getTodayDateString()
            if (savedDate == today) {
                return prefs.getInt("daily_percent_value", 35)
            }
            // The default of 50 makes the first toggle store 35; after that, each new day flips 35
            // to 50 and 50 to 35. A stored value other than 35 always flips to 35.
            val toggleValue = if (prefs.getInt("daily_percent_value", 50) == 35) 50 else 35
            prefs.edit()
                .putInt("daily_percent_value", toggleValue)
                .putString("daily_percent_date", today)
                .apply()
            return toggleValue
        }


        fun extendExtensionEndTime(context: Context) {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return

            // The total count only ever grows here. It is kept apart from the end time, so it
            // records how many extensions were granted, whatever their length.
            val currentCount = prefs.getLong("TOTAL_EXTENSION_AD_COUNT", 0L)
            val newCount = currentCount + 1

            prefs.edit()
                .putLong("TOTAL_EXTENSION_AD_COUNT", newCount)
                .apply()

            val defaultTrialMillis = gracePeriodMillis
            val trialDaysOverride = MyAppIsland.getExtensionDays()
            // An override of at least one day replaces the 7-day grace period. For example, 3 days
            // gives 3 * 86400 * 1000 = 259200000 ms. Zero or a negative value falls back to the
            // default.
            val trialDurationMillis = if (trialDaysOverride >= 1) (trialDaysOverride * 86400 * 1000L) else defaultTrialMillis
            val trialStartDate = prefs.getLong("trial_start_date", -1L)
            // -1 marks a trial that has not been started, so it cannot win the maxOf below against
            // a real extension end time.
            val trialEndTime = if (trialStartDate > 0) trialStartDate + trialDurationMillis else -1L
            val currentExtensionEndTime = prefs.getLong("extension_end_time", -1L)
            // The later of the trial end and any earlier extension is taken, so a new extension
            // day is added after whichever access period ends last.
            val anchorTime = maxOf(trialEndTime, currentExtensionEndTime)
            val now = System.currentTimeMillis()

            // Each call grants exactly one day. It is stacked on a future anchor, or counted from
            // now when both the trial and the extensions have already ended.
            val newEndTime = if (anchorTime > now) {
                anchorTime + 24 * 60 * 60 * 1000L
            } else {
                now + 24 * 60 * 60 * 1000L
            }
            prefs.edit()
                .putLong("extension_end_time", newEndTime)
                .apply()
        }
        fun getShownHighlightedFeatures(context: Context?): Set<String> {
            try {
                ensurePrefsLoaded(context)
                return getPrefs()?.getStringSet("key_shown_highlighted_features", emptySet())
                    ?: emptySet()
            } catch (e: Exception) {
                return emptySet()
            }
        }

        fun markFeatureShown(context: Context?, featureKey: String, isFullPreview: Boolean) {try {
            ensurePrefsLoaded(context)
            ConfigStore.releasePlayer()
            var actualFeatureKey = featureKey
            // The generic "what's new" key is stored under a versioned name, so a later version
            // can show its highlight again. The when below still matches on the key as it was
            // passed in.
            if (featureKey == "feature_whats_new") {
                actualFeatureKey = "feature_whats_new_47"
            }

            when (featureKey) {
                "feature_super_friday" -> AppSettings.markFridayNotchShown(context)
                "feature_christmas_day" -> NotchPreferences.markChristmasNotchShown(context)
                "feature_super_sunday" -> NotchPreferences.markSuperSundayShown(context)
                "feature_lunar_new_year" -> NotchPreferences.markLunarNewYearShown(context)
                "feature_newyear_day" -> NotchPreferences.markNewYearNotchShown(context)
                "feature_republic_day" -> NotchPreferences.markRepublicDayShown(context)
                "feature_us_president_day" -> NotchPreferences.markUsPresidentDayShown(context)
                "feature_eid_al_fitr" -> NotchPreferences.markEidAlFitrNotchShown(context)
                "feature_valentine_day" -> NotchPreferences.markValentineNotchShown(context)
                "feature_makar_sankranti" -> NotchPreferences.markMakarSankrantiShown(context)
                "feature_holidhuleti_day" -> AppSettings.markHoliNotchShown(context)
                "feature_patricks_day" -> NotchPreferences.markPatricksNotchShown(context)
            }

            // The returned set is copied before adding, because editing the set that getStringSet
            // returns directly is not reliably persisted.
            val currentSet = NotchPreferences.getShownHighlightedFeatures(context).toMutableSet().apply {
                add(actualFeatureKey)
            }

            NotchPreferences.getPrefs()?.edit()?.apply {
                putStringSet("key_shown_highlighted_features", currentSet)
                // Only a full preview records the last-shown time. Partial previews mark the
                // feature as seen without touching that timestamp.
                if (isFullPreview) {
                    putLong("key_feature_last_shown_time", System.currentTimeMillis())
                }
                apply()
            }
        } catch (e: Exception) {
        }
        }

        // Allows a feature highlight at most once per hour
        fun shouldShowFeatureHighlight(context: Context?): Boolean {
            return try {
                ensurePrefsLoaded(context)
                val now = System.currentTimeMillis()
                val lastShown = getPrefs()?.getLong("key_feature_highlight_interval", 0L) ?: 0L
                // The window is 3600000 ms, which is one hour. A true result also records now as
                // the new start of the window, so this check uses up the slot and must not be
                // called just to peek.
                if (now - lastShown < 3600000L) {
                    false
                } else {
                    getPrefs()?.edit()?.putLong("key_feature_highlight_interval", now)?.apply()
                    true
                }
            } catch (e: Exception) {
                // If the prefs cannot be read, the highlight is allowed rather than suppressed.
                true
            }
        }

        fun markIncomingReferral(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val prefs = getPrefs()
                prefs?.edit()?.apply {
                    putBoolean("incoming_referral_mark", true)
                    apply()
                }
            } catch (ignored: Exception) {
            }
        }

        fun isTestimonialSubmitted(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_testimonial_submitted", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isControlPanelInLockScreen(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_controlpanel_in_lock_screen", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isMultipleNotch(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_multiple_notch", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isAlarmNotch(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_alarm_notch", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isShowBluetooth(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_show_bluetooth", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isMusicAudioOnly(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_music_audio_only", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun isTimerNotch(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_timer_notch", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isAdjustVolumePressHold(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_adjust_volume_press_hold", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun setAllowClickNotifInLock(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_allow_click_notif_in_lock", enable)?.apply()
            } catch (_: Exception) {
            }
        }

        fun isMicCameraIndicator(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_mic_camera_indicator", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isRotationEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_rotation_enable", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isFaceUnlockInNotch(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_face_unlock_in_notch", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isFaceAnimationType(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_face_animation_type", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isSwipeToRemoveNotif(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_swipe_to_remove_notif", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isFavoriteContactEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_favorite_contact_enable", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun isCallEndLayoutShown(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("call_end_lay_show_key", true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        fun setAutoHideNotchWithNotification(context: Context?, isEnable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("auto_hide_notch_with_notification", isEnable)?.apply()
            } catch (e: Exception) {
            }
        }

        fun setAutoColorAppWise(context: Context?, isEnable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_auto_color_app_wise", isEnable)?.apply()
                // The panel state follows the flag after the write. Any failure here is swallowed,
                // along with the pref write.
                NotificationPanel.setPanelOpen(isEnable)
            } catch (_: Exception) {
            }
        }

        /**
         * This is 35 minutes in release builds and 5 in debug builds, so the timing can be checked
         * quickly during development.
         */
        fun getDefaultDuration(): Int = minutesLimit

        fun getDarkThemeCallSummary(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt("key_dark_theme_call_summary", 1) ?: 1
            } catch (e: Exception) {
                1
            }
        }

        fun setAutoNotchDisappearDuration(context: Context?, duration: Long) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putLong("key_auto_notch_disappear_duration", duration)?.apply()
            } catch (_: Exception) {
            }
        }

        fun setAutoSmallNotchExpand(context: Context?, isExpand: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_auto_small_notch_expand", isExpand)?.apply()
            } catch (_: Exception) {
            }
        }

        fun getLiveScoreMatchIds(context: Context?): Set<Int> {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                (getPrefs()?.getStringSet("add_live_score_to_notch_Match_c_", emptySet())
                    ?.mapNotNull { it.toIntOrNull() }
                    ?.filter { it != 0 }
                    ?.toSet()
                    ?: emptySet()).toMutableSet().toSet()
            } catch (e: Exception) {
                emptySet()
            }
        }

        fun isGameApp(context: Context?, packageName: String): Boolean {
            if (context == null) {
                return false
            }
            try {
                ensurePrefsLoaded(context)
                val key = packageName + "_GameMode"
                // Cached per package: 1 = game, -1 = not a game, 0 = not checked yet
                var gameState = getPrefs()?.getInt(key, 0) ?: 0
                // The package manager is asked only on the first check for a package, and the
                // answer is then cached. A package that cannot be found throws before anything is
                // saved, so it stays unchecked and is looked up again next time.
                if (gameState == 0) {
                    gameState = if (context.packageManager.getApplicationInfo(packageName, 0).category == ApplicationInfo.CATEGORY_GAME) 1 else -1
                    saveInt(context, key, gameState)
                }
                if (gameState == 1) {
                    return true
                }
            } catch (e: Exception) {
            }
            // Unknown, uncached-on-failure, and non-game packages all report false.
            return false
        }


        fun setAutoHideCircleSizePercent(context: Context?, percent: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.apply {
                    putInt("auto_hide_circle_size_in_pecent", percent)
                    apply()
                }
            } catch (_: Exception) {
            }
        }

        fun setClickableWhileAutoHide(context: Context?, isClickable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_clickable_while_auto_hide", isClickable)?.apply()
            } catch (e: Exception) {

            }
        }

        fun isNeverNotchContentDisappear(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_never_notch_content_disappear", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** Weather and the small notification share the island in the alternate layout; false when unset. */
        fun isAlternateLayout(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_alternate_layout", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** The small notification banner goes away on its own only in full-screen mode; false when unset. */
        fun isFullScreenMode(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_full_screen_mode", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** The last-call row is refreshed after the call island closes; false when unset. */
        fun isCallHistoryEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_call_history_enabled", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        /** A visible small notification banner keeps the island wide; false when unset. */
        fun isSuppressedState(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_suppressed_state", false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun getSmallNotchRightIcon(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt("key_small_notch_right_icon", 1) ?: 1
            } catch (e: Exception) {
                1
            }
        }

        fun getDefaultCallerPackages(context: Context?): List<String> {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getStringSet("key_default_caller_packages", emptySet())?.toList()
                    ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }

        fun getStandByModeNumber(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt("enable_stand_by_mode_number", 0) ?: 0
            } catch (e: Exception) {
                0
            }
        }

        fun isHideNotifInGameMode(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(
                    "hide_small_big_notif_in_gameMode", true
                ) ?: true
            } catch (e: Exception) {
                true
            }
        }

        /**
         * Unlike most readers here, this one requires a non-null Context and does not catch
         * exceptions.
         */
        fun getAdsWatchedCount(context: Context): Int {
            ensurePrefsLoaded(context)
            return getPrefs()?.getInt("ads_watched_count", 0) ?: 0
        }

        fun getWeatherSmallAppearance(context: Context?): Int {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getInt("weather_small_appearance", 1) ?: 1
            } catch (e: Exception) {
                1
            }
        }

        // Trial length; one week until the app supplies its own number of trial days.
        private var weekMillis: Long = 7L * 24 * 60 * 60 * 1000

        /**
         * All readers here call ensurePrefsLoaded first, so getPrefs() has a loaded instance
         * whenever a context is available.
         */
        @JvmStatic
        fun getTrialStartDate(context: Context): Long {
            ensurePrefsLoaded(context)
            val now = System.currentTimeMillis()
            // With no stored start date, the current time is returned, so every call looks like a
            // trial starting now. Nothing is written here.
            return getPrefs()?.getLong("trial_start_date", now) ?: now
        }

        @JvmStatic
        fun isTrialActive(context: Context): Boolean {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return false
            try {
                val trialDays = MyAppIsland.getTrialDays()
                if (trialDays >= 1) {
                    // Trial days are converted to milliseconds here, so 14 days gives 14 * 86400 *
                    // 1000 = 1,209,600,000. The value is kept in the companion, so every later
                    // check in this process uses it. A count below 1, or a failing lookup, leaves
                    // the previous length in place.
                    weekMillis = trialDays * 86400 * 1000L
                }
            } catch (_: Exception) {
            }
            try {
                // A start date of 0 or less means no trial was ever recorded, and it counts as
                // inactive rather than as just started.
                val startDate = prefs.getLong("trial_start_date", -1L)
                if (startDate > 0) {
                    val elapsed = System.currentTimeMillis() - startDate
                    // The trial counts as active up to and including the exact end millisecond. A
                    // clock set back before the start gives a negative elapsed time, which still
                    // counts as active.
                    return elapsed <= weekMillis
                }
            } catch (_: Exception) {
            }
            return false
        }

        @JvmStatic
        fun isTrialEndingSoon(context: Context): Boolean {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return false
            return try {
                val trialDays = MyAppIsland.getTrialDays()
                // Trials of three days or fewer never report "ending soon", because the three-day
                // warning window would cover the whole trial.
                if (trialDays <= 3) return false
                val startDate = prefs.getLong("trial_start_date", -1L)
                if (startDate <= 0) return false
                // The end is computed from the trial-day count directly, not from weekMillis, so
                // this check does not depend on isTrialActive having run first.
                val endDate = startDate + trialDays * 86400 * 1000L
                val now = System.currentTimeMillis()
                // Both ends are inclusive. For a 7-day trial that started at time S, this is true
                // from S + 4 days through S + 7 days.
                now >= endDate - 3 * 24L * 60 * 60 * 1000 && now <= endDate
            } catch (_: Exception) {
                false
            }
        }

        @JvmStatic
        fun setLoggedIn(context: Context?, token: String) {
            try {
                // With a null context, the write succeeds only if the prefs were already loaded
                // elsewhere. Otherwise it is silently dropped.
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("logged_$token", true)?.apply()
            } catch (_: Exception) {
            }
        }

        @JvmStatic
        fun getExclusiveDiscountRemainingMillis(context: Context): Long {
            ensurePrefsLoaded(context)
            val startTime = getPrefs()?.getLong("exclusive_discount_timer_start", 0L) ?: 0L
            if (startTime == 0L) return 0L
            // The discount window is 180 minutes (10,800,000 ms) from the recorded start. For
            // example, 100 minutes after the start, 80 minutes remain. An unset start (0) returns
            // 0 instead of a full window, and the result is never negative once the window has
            // passed.
            return (180 * 60 * 1000L - (System.currentTimeMillis() - startTime)).coerceAtLeast(0L)
        }

        @JvmStatic
        fun isBeginPremShow(context: Context): Boolean {
            return try {
                ensurePrefsLoaded(context)
                getPrefs()?.getBoolean("key_beginprem_show", false) ?: false
            } catch (_: Exception) {
                false
            }
        }

        @JvmStatic
        fun setCurrentCricMatchId(context: Context?, matchId: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val prefs = getPrefs() ?: return
                prefs.edit().putString("current_cric_match_id", matchId).apply()
            } catch (_: Exception) {
            }
        }

        @JvmStatic
        fun setCricScoreInNotch(context: Context?, add: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_cricscore_in_notch", add)?.apply()
            } catch (_: Exception) {
            }
        }

        fun removeLiveScoreFromNotch(context: Context?, matchId: Int) {
            // A match id of 0 is treated as "no match" and leaves the set untouched.
            if (matchId == 0) return
            try {
                context?.let { ensurePrefsLoaded(it) }
                val prefs = getPrefs() ?: return
                val currentSet = prefs.getStringSet("add_live_score_to_notch_Match_c_", emptySet()) ?: return
                // The set returned by getStringSet must not be modified in place, so a copy is
                // edited and written back. The write happens only when the id was actually
                // present.
                val newSet = currentSet.toMutableSet()
                if (newSet.remove(matchId.toString())) {
                    getPrefs()?.edit { putStringSet("add_live_score_to_notch_Match_c_", newSet) }
                }
            } catch (_: Exception) {
            }
        }

        @JvmStatic
        fun isNotchKilledAutomatic(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getBoolean("notch_killed_automatic", false) ?: false
            } catch (_: Exception) {
            }
            return false
        }

        @JvmStatic
        fun getStandByAnalogClockNumber(context: Context?): Int {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getInt("stand_by_analog_clock_number", 0) ?: 0
            } catch (_: Exception) {
            }
            return 0
        }

        @JvmStatic
        fun getStandByAnalogClockSubViewNumber(context: Context?): Int {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getInt("stand_by_analog_clock_sub_view_number", 0) ?: 0
            } catch (_: Exception) {
            }
            return 0
        }

        @JvmStatic
        fun getStandByDigitalClockNumber(context: Context?): Int {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getInt("stand_by_digital_clock_number", 0) ?: 0
            } catch (_: Exception) {
            }
            return 0
        }

        @JvmStatic
        fun getStandByDigitalClockSubViewNumber(context: Context?): Int {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getInt("stand_by_digital_clock_sub_view_number", 0) ?: 0
            } catch (_: Exception) {
            }
            return 0
        }

        @JvmStatic
        fun isAutoColorAppWise(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val result = getPrefs()?.getBoolean("key_auto_color_app_wise", false) ?: false
                // Reading this setting also pushes its value into NotificationPanel as a side
                // effect, so callers that only want to read it still change the panel state.
                NotificationPanel.setPanelOpen(result)
                return result
            } catch (_: Exception) {
            }
            return false
        }

        @JvmStatic
        fun isReferralCodeTimeUp(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getBoolean("referral_code_time_s_up", false) ?: false
            } catch (_: Exception) {
            }
            return false
        }

        @JvmStatic
        fun getReferralCodeTimeCount(context: Context?): Int {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getInt("referral_code_time_count", 0) ?: 0
            } catch (_: Exception) {
            }
            return 0
        }

        @JvmStatic
        fun getReferralCode(context: Context?): String {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getString("referral_code", "") ?: ""
            } catch (_: Exception) {
            }
            return ""
        }

        @JvmStatic
        fun isShowFastForwardMusic(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getBoolean("key_show_fast_forward_music", true) ?: true
            } catch (e: Exception) {
            }
            return true
        }

        @JvmStatic
        fun isShowCutcallSmallOngoing(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getBoolean("key_show_cutcall_small_ongoing", true) ?: true
            } catch (e: Exception) {
            }
            return true
        }

        @JvmStatic
        fun isChargingConnectPopup(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getBoolean("key_charging_connect_popup", true) ?: true
            } catch (e: Exception) {
            }
            return true
        }

        fun isActiveAppEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_active_app_enabled", false) ?: false
            } catch (_: Exception) { false }
        }

        fun isBatteryEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_battery_enabled", false) ?: false
            } catch (_: Exception) { false }
        }

        fun isPhoneStateEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_phone_state_enabled", false) ?: false
            } catch (_: Exception) { false }
        }

        fun isScreenEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_screen_enabled", false) ?: false
            } catch (_: Exception) { false }
        }

        fun isTimeEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_time_enabled", false) ?: false
            } catch (_: Exception) { false }
        }

        fun getDisplayState(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_display_state", false) ?: false
            } catch (_: Exception) { false }
        }

        fun isOverlayEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_overlay_enabled", true) ?: true
            } catch (_: Exception) { true }
        }

        fun setOverlayEnabled(context: Context?, enabled: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_overlay_enabled", enabled)?.apply()
            } catch (_: Exception) {}
        }

        fun isEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_notch_enabled", true) ?: true
            } catch (_: Exception) { true }
        }

        fun isCompactMode(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_compact_mode", false) ?: false
            } catch (_: Exception) { false }
        }

        @JvmStatic
        fun setDarkThemeCallSummary(context: Context?, show: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt("key_dark_theme_call_summary", show)?.apply()
            } catch (e: Exception) {
            }
        }

        fun isAutoSmallNotchExpand(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_auto_small_notch_expand", true) ?: true
            } catch (_: Exception) { true }
        }

        fun setAutoNotchContentAfterReadingDisappear(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_auto_notch_content_after_reading_disappear", enable)?.apply()
            } catch (e: Exception) {}
        }

        fun getAutoNotchDisappearDuration(context: Context?): Long {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // The default is 30 seconds when nothing is stored or the read fails.
                getPrefs()?.getLong("key_auto_notch_disappear_duration", 30000L) ?: 30000L
            } catch (e: Exception) { 30000L }
        }

        fun getExpandedPopupDuration(context: Context?): Long {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // The default is 5 seconds when nothing is stored or the read fails.
                getPrefs()?.getLong("key_expanded_popup_duration", 5000L) ?: 5000L
            } catch (e: Exception) { 5000L }
        }

        fun isShowControlPanel(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_show_control_panel", false) ?: false
            } catch (e: Exception) { false }
        }

        // Returns true once per calendar day, remembering today's date as the last one seen.
        fun isNewDay(context: Context?): Boolean {
            try {
                // When no context is passed, this falls back to the application context, unlike
                // the other methods, which then rely on prefs loaded earlier.
                val ctx = context ?: MyAppIsland.getAppContext()?.applicationContext
                ctx?.let { ensurePrefsLoaded(it) }
                // The date string uses the device's current time zone. Crossing midnight, or
                // changing the zone, can make this return true a second time on what the user sees
                // as the same day.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                val lastDate = getPrefs()?.getString("key_last_date", "") ?: ""
                // An empty stored date never matches, so the first call after install returns true
                // and stores today's date.
                if (today != lastDate) {
                    getPrefs()?.edit()?.putString("key_last_date", today)?.apply()
                    return true
                }
            } catch (_: Exception) {
            }
            return false
        }

        fun isAutoHideNotchWithNotification(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("auto_hide_notch_with_notification", false) ?: false
            } catch (e: Exception) { false }
        }

        fun setDefaultCallerPackages(context: Context?, packageList: List<String>) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putStringSet("key_default_caller_packages", packageList.toSet())?.apply()
            } catch (e: Exception) {}
        }

        fun isFlashyBorderEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // A missing prefs object gives false, while an exception gives true.
                getPrefs()?.getBoolean("key_flashy_border_enabled", true) ?: false
            } catch (e: Exception) { true }
        }

        fun setAutoHideAfter(context: Context?, minutes: Long) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putLong("key_auto_hide_after", minutes)?.apply()
            } catch (e: Exception) {}
        }

        fun setAutoHideAtUnused(context: Context?, enable: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean("key_auto_hide_at_unused", enable)?.apply()
            } catch (e: Exception) {}
            // The monitor is switched whether or not the preference write succeeded. When
            // disabling, any running job is cancelled and cleared, so a later enable must start a
            // new job.
            IslandMonitor.enabled = enable
            if (!enable) {
                try {
                    IslandMonitor.job?.cancel()
                    IslandMonitor.job = null
                } catch (e: Exception) { }
            }
        }

        @JvmStatic
        fun isAutoHideAtUnused(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val isAutoHideAtUnused = getPrefs()?.getBoolean("key_auto_hide_at_unused", false) ?: false
                // Reading the setting also syncs IslandMonitor to the stored value. The return
                // value is the monitor's state after that sync. On failure the monitor is forced
                // off.
                IslandMonitor.enabled = isAutoHideAtUnused
                return IslandMonitor.enabled
            } catch (e: Exception) {
                IslandMonitor.enabled = false
                return false
            }
        }

        fun isInstantHideEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_instant_hide", false) ?: false
            } catch (e: Exception) { false }
        }

        @JvmStatic
        fun isNewYearVisited(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // LocalDate.toString gives yyyy-MM-dd, so this matches only if the stored date was
                // written in that same format for today. A flag left over from an earlier day
                // reads as false.
                val today = LocalDate.now().toString()
                val visitedDate = getPrefs()?.getString("newyear_visited_date", "") ?: ""
                val visited = getPrefs()?.getBoolean("newyear_visited", false) ?: false
                // Both the date and the flag must match. A stored date alone, or a true flag from
                // another day, is not enough.
                return visitedDate == today && visited
            } catch (_: Exception) {
                return false
            }
        }

        @JvmStatic
        fun isUsPresidentDayVisited(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                val visitedDate = getPrefs()?.getString("us_president_day_visited_date", "") ?: ""
                val visited = getPrefs()?.getBoolean("us_president_day_visited", false) ?: false
                // The same rule as the New Year check applies: the stored date must be today and
                // the flag must be set.
                return visitedDate == today && visited
            } catch (_: Exception) {
                return false
            }
        }

        @JvmStatic
        fun isNewYearNotchShown(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                val shownDate = getPrefs()?.getString("newyear_notch_date", "") ?: ""
                val shown = getPrefs()?.getBoolean("newyear_notch_shown", false) ?: false
                // A "shown" flag counts only for the stored day. On any other day this reads false
                // without clearing anything.
                return shownDate == today && shown
            } catch (_: Exception) {
                return false
            }
        }

        @JvmStatic
        fun isUsPresidentDayShown(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now().toString()
                val shownDate = getPrefs()?.getString("us_president_day_date", "") ?: ""
                val shown = getPrefs()?.getBoolean("us_president_day_shown", false) ?: false
                // Both the date and the flag must match today. A stale value from an earlier day
                // reads as false.
                return shownDate == today && shown
            } catch (_: Exception) {
                return false
            }
        }

        @JvmStatic
        fun isFlashlightEnabled(context: Context?): Boolean {
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getBoolean("key_flashlight_enable", true) ?: true
            } catch (e: Exception) {
            }
            return true
        }

        // ─── Daily Discount ────────────────────────────────────────────────────

        @JvmStatic
        fun isDailyDiscountDue(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val lastTime = getPrefs()?.getLong("daily_discount_last_time", 0L) ?: 0L
                // With no record (0), the difference is the whole epoch time, so a discount is due
                // at once. It becomes due again 24 hours after the last recorded time, counted in
                // elapsed milliseconds rather than calendar days.
                System.currentTimeMillis() - lastTime >= dayMillis
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun recordDailyDiscountTime(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val now = System.currentTimeMillis()
                // Callers should record this only when the discount is actually shown, since the
                // due check above measures 24 hours from this time.
                getPrefs()?.edit()?.putLong("daily_discount_last_time", now)?.apply()
            } catch (_: Exception) {
            }
        }

        // Today's date as yyyy-MM-dd.
        fun getTodayDateString(): String {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH starts at 0 for January, so 1 is added. For 5 March this gives
            // "2024-03-05"-style output, with zero padding from the format.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            return String.format("%04d-%02d-%02d", year, month, day)
        }

        // ─── Call End Tracking ─────────────────────────────────────────────────

        @JvmStatic
        fun recordCallEnd(context: Context) {
            try {
                ensurePrefsLoaded(context)
                val now = System.currentTimeMillis()
                // The "yyyyMMdd" format has no separators, so this value is not comparable with
                // the yyyy-MM-dd strings used elsewhere.
                val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

                // The count is read and then written back in two steps, so concurrent calls can
                // each see the same value.
                val count = getPrefs()?.getInt("call_end_today_count", 0) ?: 0

                // The time, the date and the count go into one editor and are applied together, so
                // readers see either all three or none of them updated.
                getPrefs()?.edit()
                    ?.putLong("call_end_last_time", now)
                    ?.putString("call_end_last_date", today)
                    ?.putInt("call_end_today_count", count + 1)
                    ?.apply()
            } catch (_: Exception) {}
        }

        /** Stores the app label shown for [packageName]'s notifications. */
        fun storePackageLabel(context: Context?, packageName: String, label: String) {
            ensurePrefsLoaded(context)
            getPrefs()?.edit()?.putString("package_label_$packageName", label)?.apply()
        }

        /**
         * Loads prefs first; returns false when prefs could not be obtained.
         */
        fun hasPurchaseIssue(context: Context): Boolean {
            ensurePrefsLoaded(context)
            return getPrefs()?.getBoolean("USER_HAS_PURCHASE_ISSUE", false) ?: false
        }

        fun hasActiveTrial(context: Context): Boolean {
            ensurePrefsLoaded(context)
            val prefs = getPrefs() ?: return false
            // A flagged purchase issue returns true here, before the start date and ad count are
            // checked.
            if (hasPurchaseIssue(context)) return true

            // The remote trial length is raised to at least 1 day; if reading it throws, 7 days is
            // used.
            val trialDays = try { MyAppIsland.getTrialDays().coerceAtLeast(1) } catch (e: Exception) { 7 }
            // Two days are added to the trial length, so with 7 trial days the threshold is 9 days
            // (9 * 86,400,000 = 777,600,000 ms).
            val MIN_TRIAL_DAYS_9 = trialDays + 2L
            val minTrialDurationMs = MIN_TRIAL_DAYS_9 * (24 * 60 * 60 * 1000L) // milliseconds
            val trialStartTime = prefs.getLong("trial_start_date", -1L)
            // With no stored start date, or one of 0 or less, this returns false whatever the ad
            // count.
            if (trialStartTime <= 0) return false
            val adsWatched = getTotalExtensionAdCount(context)
            val currentTime = System.currentTimeMillis()
            val timePassed = currentTime - trialStartTime
            // Both conditions are required: enough time since the trial start and at least 7
            // extension ads counted in total.
            return timePassed >= minTrialDurationMs && adsWatched >= 7L
        }

        /**
         * Clears only "ads_watched_count"; the total read by getTotalExtensionAdCount is stored
         * under a separate key and is left unchanged.
         */
        fun resetAdsWatchedCount(context: Context) {
            ensurePrefsLoaded(context)
            getPrefs()?.edit()?.putInt("ads_watched_count", 0)?.apply()
        }

        /**
         * Get remaining trial time for display, with the remaining days rounded up
         */
        fun getTrialRemaining(context: Context): Pair<String, Int> {
            return try {
                ensurePrefsLoaded(context)
                val prefs = getPrefs() ?: return Pair(StringResolver.WeatherTextFormatter.getString(context, R.string.trial_expired_free), 0)
                val defaultTrialMs = weekMillis
                val remoteTrialDays = MyAppIsland.getTrialDays().toLong()
                // A remote value of at least 1 day sets the trial length; a zero or negative
                // remote value falls back to weekMillis.
                val trialDurationMs = (if (remoteTrialDays >= 1) {
                    remoteTrialDays * (24L * 60 * 60 * 1000)
                } else {
                    defaultTrialMs
                })
                val trialStartTime = prefs.getLong("trial_start_date", -1L)
                // A missing or non-positive start time gives no trial end, so only a stored
                // extension end can keep time remaining.
                val trialEndTime = if (trialStartTime > 0L) trialStartTime + trialDurationMs else -1L
                val extensionEndTime = prefs.getLong("extension_end_time", -1L)
                // The later of the trial end and any extension end wins. Either may be -1 when
                // unset; if both are, the result stays -1 and the expired text is returned.
                val finalEndTime = maxOf(trialEndTime, extensionEndTime)
                val currentTime = System.currentTimeMillis()
                if (finalEndTime > 0L && currentTime < finalEndTime) {
                    val diffMs = finalEndTime - currentTime
                    // Rounds up to whole days: adding 86399999 (one day less 1 ms) before dividing
                    // makes any partial day count as a full one, so 25 hours gives 2 and exactly
                    // 24 hours gives 1.
                    val totalDays = ((diffMs + 86399999L) / (24L * 60 * 60 * 1000)).toInt()
                    var fullDays = (diffMs / (24L * 60 * 60 * 1000)).toInt()
                    var remainingHours = ((diffMs % (24L * 60 * 60 * 1000)) / (60L * 60 * 1000)).toInt()
                    // Treats 23 hours or more as one more full day, so 1 day 23 hours shows as 2
                    // days and never as "1 day and 23 hours".
                    if (remainingHours >= 23) {
                        fullDays++
                        remainingHours = 0
                    }
                    val text = when {
                        fullDays > 1 -> StringResolver.WeatherTextFormatter.getFormattedString(context, R.string.days_only, fullDays)
                        fullDays == 1 -> if (remainingHours > 0) {
                            StringResolver.WeatherTextFormatter.getFormattedString(context, R.string.one_day_and_hours_only, remainingHours)
                        } else {
                            StringResolver.WeatherTextFormatter.getString(context, R.string.one_day_only)
                        }
                        else -> StringResolver.WeatherTextFormatter.getFormattedString(context, R.string.hours_only, ((diffMs / (60L * 60 * 1000)).toInt()).coerceAtLeast(1))
                    }
                    // Pairs the display text with the rounded-up day count; the text uses fullDays
                    // while the number uses totalDays, so the two can differ, e.g. 1 day 5 hours
                    // gives text of 1 day and hours but a count of 2.
                    Pair(text, totalDays)
                } else Pair(StringResolver.WeatherTextFormatter.getString(context, R.string.trial_expired_free), 0)
            } catch (e: Exception) {
                Pair(StringResolver.WeatherTextFormatter.getString(context, R.string.trial_expired_free), 0)
            }
        }
        /**
         * A null context skips loading, so the write only lands if prefs were already loaded by an
         * earlier call; otherwise it silently does nothing.
         */
        fun setLastPowerTime(context: Context?, time: Long) {
            try {
                if (context != null) NotchPreferences.ensurePrefsLoaded(context)
                val prefs = getPrefs() ?: return
                prefs.edit()?.putLong("last_power_time", time)?.apply()
            } catch (e: Exception) {
                /* no-op */
            }
        }

        /**
         * Returns the stored latitude string, or the caller's default when prefs are absent or
         * reading fails.
         */
        fun getCurrentWeatherLatitude(context: Context?, defaultLatitude: String): String {
            return try {
                if (context != null) {
                    NotchPreferences.ensurePrefsLoaded(context)
                }
                getPrefs()?.getString("current_weather_latitude", defaultLatitude) ?: defaultLatitude
            } catch (e: Exception) {
                defaultLatitude
            }
        }

        fun getCurrentWeatherLongitude(context: Context?, defaultLongitude: String): String {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getString("current_weather_longitude", defaultLongitude) ?: defaultLongitude
            } catch (e: Exception) {
                defaultLongitude
            }
        }

        fun setDefaultQuickControl(context: Context?, show: Boolean) {
            try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.edit()?.putBoolean("key_default_quick_control", show)?.apply()
            } catch (e: Exception) {
                /* no-op */
            }
        }

        fun setAutoNotchContentDisappear(context: Context?, connect: Boolean) {
            try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.edit()?.putBoolean("key_auto_notch_content_disappear", connect)?.apply()
            } catch (_: Exception) {
            }
        }
        fun isAutoNotchContentDisappear(context: Context?): Boolean {
            return try {
                if (null != context) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getBoolean("key_auto_notch_content_disappear", false) ?: false
            } catch (_: Exception) {
                false
            }
        }
        // Reconciles all notch state preferences with their corresponding premium/trial states
        fun reconcileNotchStates(context: Context?) {
            // Ensure defaults when missing
            if (!isCallEndLayoutShown(context)) setCallEndLayShow(context, true)
            if (isAutoColorAppWise(context)) {
                val (hasPremium, trialActive) = getPremiumUnlockStatus(context)
                if (!hasPremium && !trialActive) {
                    setAutoColorAppWise(context, false)
                }
            }
            if (isAutoHideAtUnused(context)) {
                val (hasPremium, trialActive) = getPremiumUnlockStatus(context)
                if (!hasPremium && !trialActive) {
                    setAutoHideAtUnused(context, false)
                }
            }
            if (isCricScoreInNotch(context)) {
                val (hasPremium, trialActive) = getPremiumUnlockStatus(context)
                if (!hasPremium && !trialActive) {
                    setCricScoreInNotch(context, false)
                    // This coroutine only waits 100 ms and does nothing after that.
                    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
                        kotlinx.coroutines.delay(100)
                    }
                }
            }
            if (isWeatherInNotch(context)) {
                val (hasPremium, trialActive) = getPremiumUnlockStatus(context)
                if (!hasPremium && !trialActive) {
                    setWeatherInNotch(context, false)
                    // Clears the weather location when a manager instance exists; otherwise it
                    // only reports a visibility change. Errors are swallowed so the remaining
                    // features are still reconciled.
                    try {
                        val manager = app.notch2.WeatherIslandManager.weatherManager
                        if (manager != null) {
                            manager.clearLocationSettings(context)
                        } else {
                            app.notch2.WeatherIslandManager.onVisibilityChanged(true)
                        }
                    } catch (_: Exception) {
                    }
                }
            }
            if (isSmallChargingConnectPopup(context)) {
                val (hasPremium, trialActive) = getPremiumUnlockStatus(context)
                if (!hasPremium && !trialActive) {
                    setSmallChargingConnectPopup(context, false)
                    try {
                        val manager = app.notch2.ChargingAnimManager
                        // Deselects every charging model and dismisses its listener so no popup stays
                        // on screen after the feature is turned off.
                        manager.models.forEach { model ->
                            model.selected = false
                            model.update?.onDismiss()
                        }
                        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
                            kotlinx.coroutines.delay(100)
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }

    /**
     * An instance member, unlike the companion helpers around it; defaults to 5000 ms when prefs
     * are missing or reading fails.
     */
    fun getAutoHideAfter(context: Context?): Long {
        return try {
            if (context != null) {
                ensurePrefsLoaded(context)
            }
            getPrefs()?.getLong("key_auto_hide_after", 5000L) ?: 5000L
        } catch (_: Exception) {
            5000L
        }
    }
        fun setBigNotchCornerRadius(context: Context?, round: Int) {
            try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.edit()?.putInt("big_notch_corner_radius_progress", round)?.apply()
            } catch (_: Exception) {
            }
        }
        /**
         * The default corner radius comes from getDefaultDuration(), and the same value is used
         * for a missing key, missing prefs and errors.
         */
        fun getBigNotchCornerRadius(context: Context?): Int {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getInt("big_notch_corner_radius_progress", getDefaultDuration()) ?: getDefaultDuration()
            } catch (_: Exception) {
                getDefaultDuration()
            }
        }
        fun setStandByAnalogClockNumber(context: Context?, progress: Int) {
            try {
                if (context != null) NotchPreferences.ensurePrefsLoaded(context)
                val prefs = getPrefs() ?: return
                prefs.edit().putInt("stand_by_analog_clock_number", progress).apply()
            } catch (e: Exception) {}
        }
        fun setDownloadNotch(context: Context?, connect: Boolean) {
            try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.edit()?.putBoolean("key_download_notch", connect)?.apply()
            } catch (_: Exception) {
            }
        }

        fun getNotifImgHeight(context: Context?): Int {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                val prefs = getPrefs() ?: return 0
                // The default height is the 4sdp dimension in pixels; without a context it falls
                // back to 0.
                val default = context?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp)
                prefs.getInt("key_notif_img_height", default ?: 0)
            } catch (e: Exception) {
                context?.resources?.getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp) ?: 0
            }
        }

        fun setBatteryScreenTimeout(context: Context?, progress: Int) {
            try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.edit()?.putInt("key_battery_screen_timeout", progress)?.apply()
            } catch (_: Exception) {
            }
        }

        fun getBatteryScreenTimeout(context: Context?): Int {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                // Defaults to 3 when the key is missing, prefs are absent or reading fails.
                getPrefs()?.getInt("key_battery_screen_timeout", 3) ?: 3
            } catch (_: Exception) {
                3
            }
        }

        fun getFreePlanStatus(context: Context?): Int {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getInt("key_free_plan_status", 0) ?: 0
            } catch (_: Exception) {
                0
            }
        }


        /**
         * Calls ensurePrefsLoaded even with a null context and does not catch errors, unlike most
         * of the getters here.
         */
        fun getTotalExtensionAdCount(context: Context?): Long {
            ensurePrefsLoaded(context)
            return getPrefs()?.getLong("TOTAL_EXTENSION_AD_COUNT", 0L) ?: 0L
        }

        fun markEidAlFitrNotchShown(context: Context?) {
            try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                // Stores today's ISO date (yyyy-MM-dd) with the flag, so the matching "today"
                // check goes false on the next local day.
                val todayDate = java.time.LocalDate.now().toString()
                getPrefs()?.edit()?.apply {
                    putString("eid_al_fitr_notch_date", todayDate)
                    putBoolean("eid_al_fitr_notch_shown", true)
                    apply()
                }
            } catch (_: Exception) {
            }
        }

        fun markEidAlFitrVisited(context: Context?) {
            try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                val todayDate = java.time.LocalDate.now().toString()
                getPrefs()?.edit()?.apply {
                    putString("eid_al_fitr_visited_date", todayDate)
                    putBoolean("eid_al_fitr_visited", true)
                    apply()
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Get last power connection time
         */
        fun getLastPowerTime(context: Context): Long? {
            ensurePrefsLoaded(context)
            val prefs = getPrefs()
            val optPrefs = prefs
            if (optPrefs != null) {
                return optPrefs.getLong("last_power_time", -1L)
            } else {
                return null
            }
        }

        fun isAutoNotchContentAfterReadingDisappear(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getBoolean("key_auto_notch_content_after_reading_disappear", true) ?: true
            } catch (_: Exception) {
                true
            }
        }

        fun isShowFixedNotchInLandscape(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getBoolean("key_show_fixed_notch_in_landscape", true) ?: true
            } catch (_: Exception) {
                true
            }
        }

        fun isShowNotchInLandscape(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getBoolean("key_show_notch_in_landscape", true) ?: true
            } catch (_: Exception) {
                true
            }
        }

        /**
         * Check if incoming call notification should show during game mode
         */
        fun isShowIncomingCallDuringGame(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getBoolean("key_show_incoming_call_during_game", true) ?: true
            } catch (_: Exception) {
                true
            }
        }

        /**
         * Check if the Friday notch has been shown today
         */
        fun isFridayNotchShown(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                // True only if the flag is set and its saved date equals today's local date; a
                // missing date reads as "" and never matches.
                val todayDate = java.time.LocalDate.now().toString()
                val savedDate = getPrefs()?.getString("friday_notch_date", "") ?: ""
                todayDate == savedDate && (getPrefs()?.getBoolean("friday_notch_shown", false) ?: false)
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Check if the Friday scratch has been used today
         */
        fun isFridayScratchUsed(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                val todayDate = java.time.LocalDate.now().toString()
                val savedDate = getPrefs()?.getString("friday_scratch_date", "") ?: ""
                todayDate == savedDate && (getPrefs()?.getBoolean("friday_scratch_used", false) ?: false)
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Check if the Friday notch has been visited today
         */
        fun isFridayVisited(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                val todayDate = java.time.LocalDate.now().toString()
                val savedDate = getPrefs()?.getString("friday_visited_date", "") ?: ""
                todayDate == savedDate && (getPrefs()?.getBoolean("friday_visited", false) ?: false)
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Check if the Patrick's Day notch has been shown today
         */
        fun isPatricksNotchShown(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                val todayDate = java.time.LocalDate.now().toString()
                val savedDate = getPrefs()?.getString("patricks_notch_date", "") ?: ""
                todayDate == savedDate && (getPrefs()?.getBoolean("patricks_notch_shown", false) ?: false)
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Check if Patrick's Day has been visited today
         */
        fun isPatricksVisited(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                val todayDate = java.time.LocalDate.now().toString()
                val savedDate = getPrefs()?.getString("patricks_visited_date", "") ?: ""
                todayDate == savedDate && (getPrefs()?.getBoolean("patricks_visited", false) ?: false)
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Returns true once, the first time it is called, and stores false so every later call
         * returns false. On error it returns false without consuming the discount.
         */
        fun consumeWelcomeDiscount(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                // A missing key counts as first time, so a new install gets the discount.
                val isFirstTime =  getPrefs()?.getBoolean("first_time_welcome_discount", true) ?: true
                if (isFirstTime) {
                    // Disable permanently
                    getPrefs()?.edit()?.apply {
                        putBoolean("first_time_welcome_discount", false)
                        apply()
                    }
                    isFirstTime
                } else false
            } catch (_: Exception) {
                false
            }
        }

        /**
         * First field: trial days left, rounded up as getTrialRemaining counts them (0 once
         * expired). Second field: how many one-day extensions have been granted so far.
         */
        fun getTrialDaysInfo(context: Context): Pair<Int, Int> {
            ensurePrefsLoaded(context)
            val totalDays = getTrialRemaining(context).second
            val addedDays = getTotalExtensionAdCount(context).toInt()
            return Pair(totalDays, addedDays)
        }

        /**
         * Whether the Bluetooth "try now" opens the system Bluetooth settings instead of the app's
         * own screen; false when unset.
         */
        fun shouldOpenBluetoothSettings(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_open_bluetooth_settings", false) ?: false
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Whether the device is recorded as having a notch; false when unset, unreadable or on
         * error.
         */
        fun isNotchDevice(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_notch_device", false) ?: false
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Whether the holiday and sale offers may be highlighted; true when unset. The premium
         * checks stay with the callers.
         */
        fun canShowOffers(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_can_show_offers", true) ?: true
            } catch (_: Exception) {
                true
            }
        }
    }
}
