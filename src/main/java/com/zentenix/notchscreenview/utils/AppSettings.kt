/*
 * Stores user settings, feature flags and per-day event markers in the app's shared preferences
 * through static helpers. Nearly every helper first calls ensurePrefsLoaded, then works on the
 * store from getPrefs(). Safe calls turn a null store into a skipped write or a default read. Most
 * helpers swallow exceptions, so a failed read returns the same default as a missing key. The
 * Valentine checks compare a stored ISO date and flag against today, and the Friday and Holi
 * markers write the same kind of date-and-flag pair.
 */
package com.zentenix.notchscreenview.utils

import android.content.Context
import android.os.UserManager
import app.notch2.NotchController
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences.Companion.ensurePrefsLoaded
import com.zentenix.notchscreenviex.utils.NotchPreferences.Companion.getPrefs
import com.zentenix.notchscreenviex.utils.NotchPreferences.Companion.hasActiveWeeklyPlan
import com.zentenix.notchscreenviex.utils.NotchPreferences.Companion.hasYearlyPlan
import com.zentenix.notchscreenviex.utils.NotchPreferences.Companion.isAlwaysAllowed
import com.zentenix.notchscreenviex.utils.NotchPreferences.Companion.isMonthlyPlanActive
import java.time.LocalDate
import java.util.LinkedHashSet

/**
 * All members sit in the companion object, so callers use them as AppSettings.setX(context, ...)
 * without creating an instance.
 */
class AppSettings(
    private val appContext: Context,
    private val userManager: UserManager
) {

    /**
     * Most helpers take a nullable context. When it is null, loading is skipped and the call
     * relies on preferences loaded by an earlier call. If getPrefs() then yields null, nothing is
     * written and reads return their defaults.
     */
    companion object {

        private const val AUTO_EXTEND_NOTCH_WITH_NOTIFICATION =
            "auto_extend_notch_with_notification"

        /**
         * Writes go through apply(), which updates the in-memory store at once and saves to disk
         * in the background, so a read right after a write already sees the new value.
         */
        fun setAutoExtendNotchWithNotification(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }

                getPrefs()?.edit()?.putBoolean(AUTO_EXTEND_NOTCH_WITH_NOTIFICATION, value)?.apply()

            } catch (e: Exception) {
            }
        }

        private const val KEY_FACE_ANIMATION_TYPE = "key_face_animation_type"

        fun setFaceAnimationType(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_FACE_ANIMATION_TYPE, value)?.apply()
            } catch (e: Exception) {
            }
        }


        private const val HIDE_IN_LOCKSCREEN = "key_hide_in_lockscreen"

        fun setHideInLockscreen(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(HIDE_IN_LOCKSCREEN, value)?.apply()
            } catch (e: Exception) {
            }
        }


        private const val HIDE_WEATHER_WITH_NOTIFICATION = "key_hide_weather_with_notification"

        fun setHideWeatherWithNotification(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(HIDE_WEATHER_WITH_NOTIFICATION, value)?.apply()
            } catch (e: Exception) {
            }
        }


        /**
         * Declared here but written only by setNotifImgHeight further down.
         */
        private const val NOTIFICATION_IMG_HEIGHT = "key_notif_img_height"

        private const val BORDER_ANIMATION_MULTI_COLOR = "border_animation_multi_color"

        fun setBorderAnimationMultiColor(context: Context?, colors: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putString(BORDER_ANIMATION_MULTI_COLOR, colors)?.apply()
            } catch (e: Exception) {
            }
        }

        fun getBorderAnimationMultiColor(context: Context?): String {
            // Five semicolon-separated color codes whose first and last entries are equal. The
            // same string is returned when the key is missing, when prefs are unavailable and when
            // reading throws.
            var defValue = "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"
            try {
                context?.let { ensurePrefsLoaded(it) }
                return getPrefs()?.getString(BORDER_ANIMATION_MULTI_COLOR, defValue)
                    ?: defValue
            } catch (e: Exception) {
                return defValue
            }
        }

        private const val BORDER_ANIMATION_SINGLE_COLOR = "border_animation_single_color"

        fun getBorderAnimationSingleColor(context: Context?): String {
            // Two semicolon-separated color codes, returned for a missing key, absent prefs or an
            // exception.
            val default = "#00000000;#FFFFFF00"
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getString(BORDER_ANIMATION_SINGLE_COLOR, default) ?: default
            } catch (e: Exception) {

                default
            }
        }


        private const val NOTCH_CUSTOM_APP_COLOR_PREFIX = "notch_custom_app_color_"

        fun setNotchCustomAppColor(context: Context?, packageName: String, colorHex: String) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // The key is the prefix plus the package name, so each app gets its own entry. For
                // example, package "com.example.app" gives
                // "notch_custom_app_color_com.example.app". The color text is stored as given,
                // without checks.
                getPrefs()?.edit()?.putString("$NOTCH_CUSTOM_APP_COLOR_PREFIX$packageName", colorHex)?.apply()
            } catch (e: Exception) { }
        }

        private const val LAST_NOTIFICATION_TIME = "last_notification_time"

        fun updateLastNotificationTime(context: Context?) {
            // Unlike most helpers, this falls back to the application context from MyAppIsland and
            // returns silently if neither context exists. It has no try, so a failure in loading
            // or writing reaches the caller.
            val resolvedContext = context ?: MyAppIsland.getAppContext()?.applicationContext ?: return
            ensurePrefsLoaded(resolvedContext)
            // Stores wall-clock milliseconds, so changing the device clock shifts the recorded
            // time too.
            getPrefs()?.edit()?.putLong(LAST_NOTIFICATION_TIME, System.currentTimeMillis())?.apply()
        }

        // True once the lifetime purchase flag written by setLifetimePremium is set.
        fun alwaysEnabled(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean("key_lifetime_premium", false) ?: false
            } catch (e: Exception) {
                false
            }
        }


        fun isAnyFeatureEnabled(context: Context?): Boolean {
            // Uses the same context fallback as updateLastNotificationTime and returns false when
            // no context can be found at all.
            val resolvedContext = context ?: MyAppIsland.getAppContext()?.applicationContext ?: return false
            ensurePrefsLoaded(resolvedContext)
            // The || chain stops at the first check that returns true, so later checks run only
            // when earlier ones fail. For example, an active weekly plan skips the other four
            // checks. Exceptions from these checks are not caught here, except inside
            // alwaysEnabled, which catches its own.
            return hasActiveWeeklyPlan(resolvedContext) ||
                    alwaysEnabled(resolvedContext) ||
                    isAlwaysAllowed(resolvedContext) ||
                    isMonthlyPlanActive(resolvedContext) ||
                    hasYearlyPlan(resolvedContext)
        }


        private const val KEY_DYNAMIC_ISLAND_WAS_ENABLED = "dynamic_island_was_enabled"

        /**
         * Saved under the "dynamic_island_was_enabled" key, so stored data depends on that string,
         * not on the method name.
         */
        fun setZenteNixWasEnabled(context: Context?, value: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_DYNAMIC_ISLAND_WAS_ENABLED, value)?.apply()
            } catch (e: Exception) { }
        }

        private const val REFERRAL_CODE_TIME_USED = "referral_code_time_used"

        fun isReferralCodeTimeUsed(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // Reads false until the key has been written true.
                getPrefs()?.getBoolean(REFERRAL_CODE_TIME_USED, false) ?: false
            } catch (e: Exception) { false }
        }


        private const val FAVORITE_CONTACT_ENABLE = "key_favorite_contact_enable"

        fun setFavoriteContactEnabled(context: Context?, isChecked: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(FAVORITE_CONTACT_ENABLE, isChecked)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val HIDE_SMALL_NOTCH_IN_GAME_MODE = "hide_small_notch_in_gameMode"

        /**
         * Defaults to true both for a missing key and on failure, so until the setting is written,
         * the small notch counts as hidden in game mode.
         */
        fun isSmallNotchHiddenInGameMode(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.getBoolean(HIDE_SMALL_NOTCH_IN_GAME_MODE, true) ?: true
            } catch (e: Exception) {
                true
            }
        }

        /**
         * maxHeight is stored as given, with no range check.
         */
        fun setNotifImgHeight(context: Context?, maxHeight: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(NOTIFICATION_IMG_HEIGHT, maxHeight)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val KEY_FACE_UNLOCK_IN_NOTCH = "key_face_unlock_in_notch"

        fun setFaceUnlockInNotch(context: Context?, isChecked: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_FACE_UNLOCK_IN_NOTCH, isChecked)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val KEY_EXPANDED_POPUP_DURATION = "key_expanded_popup_duration"

        /**
         * duration is stored as a raw Long, and its unit is set by whoever reads it.
         */
        fun setExpandedPopupDuration(context: Context?, duration: Long) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putLong(KEY_EXPANDED_POPUP_DURATION, duration)?.apply()
            } catch (e: Exception) {
            }
        }


        private const val FLASHLIGHT_ENABLE = "key_flashlight_enable"

        fun setFlashlightEnabled(context: Context?, isChecked: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(FLASHLIGHT_ENABLE, isChecked)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val FREE_PLAN_STATUS = "key_free_plan_status"

        /**
         * status is stored as a plain Int, exactly as given.
         */
        fun setFreePlanStatus(context: Context?, status: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(FREE_PLAN_STATUS, status)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val CAMERA_HIDE_SMALL_NOTCH = "hide_the_small_notch_on_camera"

        fun setHideSmallNotchOnCamera(context: Context?, isChecked: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // The preference is saved first. NotchController.enabled is then set to the same
                // value even when getPrefs() is null. If saving throws, the controller is left
                // unchanged.
                getPrefs()?.edit()?.apply {
                    putBoolean(CAMERA_HIDE_SMALL_NOTCH, isChecked)
                    apply()
                }
                val controller = NotchController

                controller.enabled = isChecked
            } catch (e: Exception) {
            }
        }

        private const val KEY_PERMISSION_PAGE_VISITED = "key_permission_page_visited"

        fun isPermissionPageVisited(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                // Reads false until the key has been written true.
                getPrefs()?.getBoolean(KEY_PERMISSION_PAGE_VISITED, false) ?: false
            } catch (e: Exception) {
                false
            }
        }

        private const val KEY_VALENTINE_VISITED_DATE = "valentine_visited_date"
        private const val KEY_VALENTINE_VISITED = "valentine_visited"
        private const val KEY_VALENTINE_NOTCH_DATE = "valentine_notch_date"

        /**
         * LocalDate.now() uses the device's default time zone, so "today" changes at local
         * midnight. Both the stored date and the flag must match today. A flag set on an earlier
         * day along with that day's date reads false now, which acts as a daily reset without
         * clearing anything.
         */
        fun isValentineVisitedToday(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                val lastVisitedDate = getPrefs()?.getString(KEY_VALENTINE_VISITED_DATE, "") ?: ""
                val isVisited = getPrefs()?.getBoolean(KEY_VALENTINE_VISITED, false) ?: false
                lastVisitedDate == today.toString() && isVisited
            } catch (e: Exception) {
                false
            }
        }


        /**
         * Follows the same rule as isValentineVisitedToday, but the flag key is a string literal
         * rather than a constant.
         */
        fun isValentineNotchShownToday(context: Context?): Boolean {
            return try {
                context?.let { ensurePrefsLoaded(it) }
                val today = LocalDate.now()
                val lastShownDate = getPrefs()?.getString(KEY_VALENTINE_NOTCH_DATE, "") ?: ""
                val isShown = getPrefs()?.getBoolean("valentine_notch_shown", false) ?: false
                lastShownDate == today.toString() && isShown
            } catch (e: Exception) {
                false
            }
        }


        private const val STAND_BY_ANALOG_CLOCK_SUB_VIEW_NUMBER = "stand_by_analog_clock_sub_view_number"

        fun setStandByAnalogClockSubViewNumber(context: Context?, number: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                // The put and apply() calls both run on the same editor inside the apply block.
                getPrefs()?.edit()?.apply {
                    putInt(STAND_BY_ANALOG_CLOCK_SUB_VIEW_NUMBER, number)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Writes under any key the caller chooses. Passing a key used elsewhere in this object,
         * such as "key_notif_img_height", overwrites that setting too.
         */
        fun putIntValue(context: Context?, key: String, value: Int) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putInt(key, value)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val HIDE_CALL_SUMMARY_BTN_QUICK_CONTROL = "key_call_summary_btn_quick_control"

        /**
         * Returns true when the key is missing or reading fails.
         */
        fun isCallSummaryBtnQuickControl(context: Context?): Boolean = try {
            context?.let { ensurePrefsLoaded(it) }
            getPrefs()?.getBoolean(HIDE_CALL_SUMMARY_BTN_QUICK_CONTROL, true) ?: true
        } catch (e: Exception) {
            true
        }

        /**
         * Flashy Border Lighting
         */
        private const val KEY_FLASHY_BORDER_ENABLED = "key_flashy_border_enabled"

        fun setFlashyBorderEnabled(context: Context?, isChecked: Boolean) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                getPrefs()?.edit()?.putBoolean(KEY_FLASHY_BORDER_ENABLED, isChecked)?.apply()
            } catch (e: Exception) {
            }
        }

        private const val BRIGHTNESS_ON_QUICK_CONTROL = "key_brightness_on_quickcontrol"

        /**
         * Returns false when the key is missing or reading fails.
         */
        fun isBrightnessOnQuickControl(context: Context?): Boolean = try {
            context?.let { ensurePrefsLoaded(it) }
            getPrefs()?.getBoolean(BRIGHTNESS_ON_QUICK_CONTROL, false) ?: false
        } catch (e: Exception) {
            false
        }

        private const val KEY_WEATHER_MANUAL_LATITUDE = "weather_manual_latitude"

        /**
         * Returns the caller's defaultVal on a missing key, null prefs or an exception. The
         * latitude is kept as text, not as a number.
         */
        fun getWeatherManualLatitude(context: Context?, defaultVal: String): String = try {
            context?.let { ensurePrefsLoaded(it) }
            getPrefs()?.getString(KEY_WEATHER_MANUAL_LATITUDE, defaultVal) ?: defaultVal
        } catch (e: Exception) {
            defaultVal
        }

        private const val KEY_WEATHER_MANUAL_ADDRESS = "weather_manual_address"

        /**
         * Handles its fallbacks the same way as the latitude reader above.
         */
        fun getWeatherManualAddress(context: Context?, defaultVal: String): String = try {
            context?.let { ensurePrefsLoaded(it) }
            getPrefs()?.getString(KEY_WEATHER_MANUAL_ADDRESS, defaultVal) ?: defaultVal
        } catch (e: Exception) {
            defaultVal
        }

        /**
         * The context is non-null here, and the prefs write sits outside any try. A failure there
         * reaches the caller, and the later steps do not run.
         */
        fun setLifetimePremium(context: Context, value: Boolean) {
            ensurePrefsLoaded(context)
            getPrefs()?.edit()?.putBoolean("key_lifetime_premium", value)?.apply()


            // Suppresses messages from the in-app messaging library whether value is true or
            // false. This sits in its own try, so a failure here does not stop the status callback
            // below.
            try {
                val firebaseInAppMessaging =
                    com.google.firebase.inappmessaging.FirebaseInAppMessaging.getInstance()

                firebaseInAppMessaging.setMessagesSuppressed(true)
            } catch (e: Exception) { }

            // Runs after the write. Because apply() updates the in-memory store immediately, any
            // code this triggers that calls alwaysEnabled already sees the new value.
            MyAppIsland.onPremiumStatusChanged(context)
        }


        private const val ALLOW_NOTIF_IN_LOCK = "key_allow_notif_in_lock"
        /**
         * Defaults to true, so notifications count as allowed on the lock screen until the key is
         * written false.
         */
        fun isNotifAllowedInLock(context: Context?): Boolean = try {
            context?.let { ensurePrefsLoaded(it) }
            getPrefs()?.getBoolean(ALLOW_NOTIF_IN_LOCK, true) ?: true
        } catch (e: Exception) {
            true
        }

        private const val KEY_PLAY_CLEAR_ALL_SOUND = "key_play_clearall_sound"
        /**
         * The stored default is false, and an exception also gives false. When prefs are
         * unavailable, the elvis operator also returns false.
         */
        fun isClearAllSoundEnabled(context: Context?): Boolean = try {
            context?.let { ensurePrefsLoaded(it) }
            getPrefs()?.getBoolean(KEY_PLAY_CLEAR_ALL_SOUND, false) ?: false
        } catch (e: Exception) {
            false
        }

        /**
         * Uses a literal key and needs a non-null context. Failures are swallowed.
         */
        fun setBeginPremShow(context: Context, value: Boolean) {
            try {
                ensurePrefsLoaded(context)

                getPrefs()?.edit()?.putBoolean("key_beginprem_show", value)?.apply()
            } catch (e: Exception) { }
        }

        /**
         * Each Friday boolean has a matching date key that is written with it.
         */
        private const val FRIDAY_NOTCH_SHOWN = "friday_notch_shown"
        private const val FRIDAY_NOTCH_DATE = "friday_notch_date"
        private const val FRIDAY_VISITED = "friday_visited"
        private const val FRIDAY_VISITED_DATE = "friday_visited_date"
        private const val FRIDAY_SCRATCH_USED = "friday_scratch_used"
        private const val FRIDAY_SCRATCH_DATE = "friday_scratch_date"

        
        /**
         * The date and flag go into one editor and one apply(), so they are stored together.
         * Calling this again on the same day rewrites the same values.
         */
        fun markFridayNotchShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = java.time.LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(FRIDAY_NOTCH_DATE, today.toString())
                    putBoolean(FRIDAY_NOTCH_SHOWN, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }
        
        /**
         * Follows the same date-and-flag pattern as markFridayNotchShown, for the visited pair.
         */
        fun markFridayVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = java.time.LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(FRIDAY_VISITED_DATE, today.toString())
                    putBoolean(FRIDAY_VISITED, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }
        
        /**
         * Follows the same pattern again, for the scratch pair.
         */
        fun markFridayScratchUsed(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = java.time.LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(FRIDAY_SCRATCH_DATE, today.toString())
                    putBoolean(FRIDAY_SCRATCH_USED, true)
                    apply()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * The Holi keys mirror the Friday flag-and-date pairs, without a scratch pair.
         */
        private const val HOLI_NOTCH_SHOWN = "holi_notch_shown"
        private const val HOLI_NOTCH_DATE = "holi_notch_date"
        private const val HOLI_VISITED = "holi_visited"
        private const val HOLI_VISITED_DATE = "holi_visited_date"
        
        /**
         * Stores today's date and the shown flag in one apply(). Failures are swallowed.
         */
        fun markHoliNotchShown(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = java.time.LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(HOLI_NOTCH_DATE, today.toString())
                    putBoolean(HOLI_NOTCH_SHOWN, true)
                    apply()
                }
            } catch (e: Exception) {}
        }
        
        fun markHoliVisited(context: Context?) {
            try {
                context?.let { ensurePrefsLoaded(it) }
                val today = java.time.LocalDate.now()
                getPrefs()?.edit()?.apply {
                    putString(HOLI_VISITED_DATE, today.toString())
                    putBoolean(HOLI_VISITED, true)
                    apply()
                }
            } catch (e: Exception) {}
        }

        /**
         * A single key holds the whole set of match ids, stored as strings.
         */
        private const val KEY_LIVE_SCORE_MATCHES = "add_live_score_to_notch_Match_c_"

        // Adds the match id to the stored set; a zero id is ignored
        fun addLiveScoreMatch(context: Context?, matchId: Int) {
            if (matchId != 0) {
                try {
                    context?.let { ensurePrefsLoaded(it) }
                    // The set from getStringSet is copied with toMutableSet before it is changed,
                    // because SharedPreferences requires that the returned instance not be
                    // modified. If prefs are null, an empty LinkedHashSet is used, but the write
                    // below is then skipped as well.
                    val matches = getPrefs()?.getStringSet(KEY_LIVE_SCORE_MATCHES, emptySet())?.toMutableSet()
                        ?: LinkedHashSet<String>()
                    // add returns false for an id already in the set, so nothing is written. With
                    // {"12"} stored, adding 12 does nothing, while adding 7 stores {"12","7"}.
                    if (matches.add(matchId.toString())) {
                        getPrefs()?.edit()?.apply {
                            putStringSet(KEY_LIVE_SCORE_MATCHES, matches)
                            apply()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

    }

}
