package com.zentenix.notchscreenview.utils

import android.content.Context
import com.zentenix.notchscreenview.helpers.MyAppIsland
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NotchPreferences  {
    companion object {
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms. The L suffix makes the multiply use Long.
         */
        private const val dayMillis = 24 * 60 * 60 * 1000L
        private const val defaultDays = 15

        /**
         * A mutable var, so any caller can change it for everyone. It starts at 7 days, which is
         * 604,800,000 ms.
         */
        var weekMillis = 7*dayMillis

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

    }
}
