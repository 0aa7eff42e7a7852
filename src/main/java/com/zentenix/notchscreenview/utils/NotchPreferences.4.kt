package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.core.content.edit
import app.notch2.CallOverlayController
import app.notch2.NotchController
import app.recorder.StringResolver
import com.zentenix.notchscreenview.R
import java.time.LocalDate
import java.util.Calendar

// Reads and writes the app's stored preferences for weather, borders, premium state, notch themes and call settings.
class NotchPreferences private constructor(private val appContext: Context) {

    companion object {
        /**
         * This is shared across every caller. Each accessor loads it from a context before
         * reading, and if no context was ever given it stays null, so the getters return their
         * defaults.
         */
        var sharedPreferences: SharedPreferences? = null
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
                NotchController.setEnabled(isHide)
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

        private val dayMillis = 24 * 60 * 60 * 1000L
        /**
         * This is a public var, so callers can change the week length that code using it relies
         * on.
         */
        var weekMillis = 7 * dayMillis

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
    }

}
