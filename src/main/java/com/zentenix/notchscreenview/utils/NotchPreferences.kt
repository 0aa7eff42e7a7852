package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import app.notch2.CallOverlayController
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale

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

    }
}
