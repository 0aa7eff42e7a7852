package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import app.recorder.StringResolver
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import kotlinx.coroutines.launch

class NotchPreferences(private val appContext: Context, private val userManager: UserManager) {

    companion object {
        private var sharedPreferences: SharedPreferences? = null

        /**
         * 7 days in milliseconds: 7 * 86,400,000 = 604,800,000.
         */
        private var weekMillis = 7 * 24 * 60 * 60 * 1000L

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
                val defaultTrialMs = getCacheTtl()
                val remoteTrialDays = MyAppIsland.getTrialDays().toLong()
                // A remote value of at least 1 day sets the trial length; a zero or negative
                // remote value falls back to getCacheTtl().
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
            if (!isCallEndLayShown(context)) setCallEndLayShow(context, true)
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
                        // Hides every charging model and dismisses its listener so no popup stays
                        // on screen after the feature is turned off.
                        manager.getModels().forEach { model ->
                            model.isVisible = false
                            model.listener?.dismiss()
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
         * Check if the ongoing call notch should be shown
         */
        fun isShowOngoingCallDuringGame(context: Context?): Boolean {
            return try {
                if (context != null) {
                    ensurePrefsLoaded(context)
                }
                getPrefs()?.getBoolean("key_ongoing_call_notch_show", true) ?: true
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

    }
}
