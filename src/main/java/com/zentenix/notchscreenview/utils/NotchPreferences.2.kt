package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.zentenix.notchscreenview.helpers.MyAppIsland
import java.time.LocalDate

class NotchPreferences {

    companion object {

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
    }
}
