package com.zentenix.notchscreenview.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.UserManager
import com.zentenix.notchscreenview.BuildConfig
import com.zentenix.notchscreenview.helpers.MyAppIsland
import java.time.LocalDate
import app.notch2.FeatureHighlightManager
import app.notch2.NotificationPanel

class NotchPreferences(val appContext: Context, val userManager: UserManager) {

    companion object {

        val dayMillis: Long = 24L * 60 * 60 * 1000
        var weekMillis: Long = 7L * dayMillis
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
            FeatureHighlightManager.releasePlayer()
            var actualFeatureKey = featureKey
            // The generic "what's new" key is stored under a versioned name, so a later version
            // can show its highlight again. The when below still matches on the key as it was
            // passed in.
            if (featureKey == "feature_whats_new") {
                actualFeatureKey = "feature_whats_new_47"
            }

            when (featureKey) {
                "feature_super_friday" -> NotchPreferences.markFridayNotchShown(context)
                "feature_christmas_day" -> NotchPreferences.markChristmasNotchShown(context)
                "feature_super_sunday" -> NotchPreferences.markSuperSundayShown(context)
                "feature_lunar_new_year" -> NotchPreferences.markLunarNewYearShown(context)
                "feature_newyear_day" -> NotchPreferences.markNewYearNotchShown(context)
                "feature_republic_day" -> NotchPreferences.markRepublicDayShown(context)
                "feature_us_president_day" -> NotchPreferences.markUsPresidentDayShown(context)
                "feature_eid_al_fitr" -> NotchPreferences.markEidAlFitrNotchShown(context)
                "feature_valentine_day" -> NotchPreferences.markValentineNotchShown(context)
                "feature_makar_sankranti" -> NotchPreferences.markMakarSankrantiShown(context)
                "feature_holidhuleti_day" -> NotchPreferences.markHoliNotchShown(context)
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
                NotificationPanel.instance.setPanelOpen(isEnable)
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
    }
}
