package com.zentenix.notchscreenview.utils

import android.content.Context
import com.zentenix.notchscreenview.helpers.MyAppIsland
import java.time.LocalDate

// Shared-preferences storage for the notch features: feature toggles, holiday date markers,
// trial and purchase markers, and the saved live score matches and manually added apps.
class NotchPreferences(val appContext: Context) {

    companion object {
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
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        val dayMillis: Long = 24L * 60 * 60 * 1000
        // one week in milliseconds
        var weekMillis: Long = 604800000L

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
    }
}
