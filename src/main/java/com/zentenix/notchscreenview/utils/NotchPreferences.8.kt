package com.zentenix.notchscreenview.utils

import android.content.Context
import androidx.core.content.edit
import com.zentenix.notchscreenview.helpers.MyAppIsland
import app.notch2.IslandMonitor
import app.notch2.NotificationPanel
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.Locale

// This file is one section of NotchPreferences: the companion's readers and writers for
// notch and feature settings kept in shared preferences. Members used here but declared
// in other sections:
//   fun ensurePrefsLoaded(context: Context)
//   fun getPrefs(): SharedPreferences?
class NotchPreferences(private val appContext: Context) {
    companion object {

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
            IslandMonitor.setEnabled(enable)
            if (!enable) {
                try {
                    IslandMonitor.getJob()?.cancel()
                    IslandMonitor.setJob(null)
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
                IslandMonitor.setEnabled(isAutoHideAtUnused)
                return IslandMonitor.getEnabled()
            } catch (e: Exception) {
                IslandMonitor.setEnabled(false)
                return false
            }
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

        private const val dayMillis: Long = 24L * 60 * 60 * 1000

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

    }
}
