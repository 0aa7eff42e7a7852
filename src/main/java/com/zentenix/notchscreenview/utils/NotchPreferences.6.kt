package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Every accessor reads the shared preferences returned by getPrefs(). Most of them first call
 * ensurePrefsLoaded and fall back to a fixed default when prefs are null or a read throws, so
 * callers never see an exception.
 */
class NotchPreferences {

    companion object {

        /**
         * 7 days in milliseconds, 604,800,000. This is a var, so other code can change it at
         * runtime.
         */
        @JvmField
        var weekMillis = 7 * 24 * 60 * 60 * 1000L

        /**
         * 24 hours in milliseconds, 86,400,000.
         */
        @JvmField
        val dayMillis = 24 * 60 * 60 * 1000L

        private const val SAVED_VERSION_CODE_KEY = "saved_version_code_key"

        private const val TRIAL_START_DATE = "trial_start_date"

        private const val KEY_RESPONSE_SUCC = "key_response_succ"

        private const val NOTCH_POSITION_Y = "Notch_position_Y_For_camera"

        private const val KEY_STANDBY_MODE = "enable_stand_by_mode"
        private const val KEY_AUTO_EXTEND_NOTCH_WITH_NOTIFICATION =
            "auto_extend_notch_with_notification"
        private const val KEY_SHOW_INCOMING_CALL_ON_LOCK_SCREEN = "key_show_incoming_call_on_lock_screen"
        private const val KEY_FEATURE_LAST_SHOWN_TIME = "key_feature_last_shown_time"

        private const val KEY_WELCOME_POPUP = "key_welcome_popup"
        private const val KEY_WELCOME_PRESS = "key_welcome_press"


        private const val IS_SECOND_ROUND_NOTCH_POS = "second_round_notch_pos"
        private const val NOTCH_ROTATION_ENABLE = "key_rotation_enable"
        private const val NOTCH_MULTIPLE_ENABLE = "key_multiple_notch"


        private const val KEY_SCREEN_RECORDER_SHOWING_COUNTDOWN = "key_screen_recorder_countdown"
        private const val KEY_SCREEN_RECORDER_ENABLE = "key_screen_recorder_enable"
        private const val KEY_STOPWATCH_NOTCH = "key_stopwatch_notch"

        private const val KEY_MAP_NAVIGATION_ENABLE = "key_map_navigation_enable"

        private const val KEY_ALBUM_AS_MUSIC_BG = "key_album_as_music_bg"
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
            // The stored value is an end timestamp. 0 means no plan, and getDaysLeft must also be
            // positive.
            val endDate = getPrefs()?.getLong("key_yearly_plan_enddate", 0L) ?: 0L
            return endDate > 0L && getDaysLeft(endDate) > 0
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
                val isLayInflated = isCallEndLayShown(context)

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
         * Builds the preferences only when getPrefs() is still null, so repeated calls are cheap
         * and keep the existing instance. migrateLegacy then runs on the file named
         * "time_pref_key" during that first load only. Any failure is swallowed, and callers then
         * get their defaults.
         */
        fun ensurePrefsLoaded(context: Context) {
            try {
                if (getPrefs() == null) {
                    val instance = NotchPreferences(context)
                    migrateLegacy(instance.openPrefs("time_pref_key"))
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
         * Returns true for any context, including null.
         */
        fun isAlwaysAllowed(context: Context?): Boolean {
            return true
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
    }
}
