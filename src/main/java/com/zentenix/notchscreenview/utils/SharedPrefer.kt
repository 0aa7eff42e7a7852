/*
 * Keeps the selected language code and theme mode in a preferences file named "my_languages_pref",
 * opened lazily through NotchPreferences.openPrefs. Every accessor calls init first, so whichever
 * call comes first opens the file from the application context and later calls reuse it. Setters
 * swallow errors, and getters fall back to "en" and MODE_NIGHT_NO.
 */
package com.zentenix.notchscreenview.utils

import com.zentenix.notchscreenviex.utils.NotchPreferences
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.zentenix.notchscreenviex.helpers.MyAppIsland

object SharedPrefer {
    const val KEY_LANGUAGE_SELECTION = "my_languageCode"
    const val KEY_CURRENT_THEME = "key_current_theme_mode"

    /**
     * Set once by init and reused for the life of the process.
     */
    private var preferences: android.content.SharedPreferences? = null

    /**
     * Only the first call opens the file; contexts passed later play no part.
     */
    fun init(context: Context) {
        if (preferences == null) {
            val notchPreferences = NotchPreferences(context.applicationContext)
            preferences = notchPreferences.openPrefs("my_languages_pref")
        }
    }

    fun setCurrentSelectedLang(context: Context, value: String?) {
        try {
            init(context)
            preferences?.edit()?.putString(KEY_LANGUAGE_SELECTION, value)?.apply()
        } catch (ignore: Exception) {
        }
    }

    /**
     * The dark/light boolean is pushed to the app helper before the int mode is saved. For mode 3
     * it is read from the configuration at call time, so the helper's value does not follow later
     * system changes until this is called again.
     */
    fun setCurrentThemeMode(context: Context, currThemeType: Int) {
        try {
            init(context)

            MyAppIsland.appHelper.setDarkThemeValue(
                try {
                    when (currThemeType) {
                        AppCompatDelegate.MODE_NIGHT_NO -> false
                        AppCompatDelegate.MODE_NIGHT_YES -> true
                        // 3: follow the system night mode
                        3 -> (context.resources.configuration.uiMode
                                and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

                        else -> false
                    }
                } catch (_: Exception) {
                    false
                }
            )

            preferences?.edit()?.putInt(KEY_CURRENT_THEME, currThemeType)?.apply()
        } catch (_: Exception) {

        }
    }

    fun getCurrentSelectedLang(context: Context): String {
        try {
            init(context)
            return preferences?.getString(KEY_LANGUAGE_SELECTION, "en") ?: "en"
        } catch (ignore: Exception) {
        }
        return "en"
    }

    fun getCurrentThemeMode(context: Context): Int {
        try {
            init(context)
            return preferences?.getInt(KEY_CURRENT_THEME, AppCompatDelegate.MODE_NIGHT_NO) ?: AppCompatDelegate.MODE_NIGHT_NO
        } catch (_: Exception) {

        }
        return AppCompatDelegate.MODE_NIGHT_NO
    }

    /**
     * This recomputes from the stored mode on every call, so for mode 3 it reflects the current
     * system setting. Unknown stored values give false.
     */
    fun isCurrentThemeDark(context: Context): Boolean {
        try {
            return when (getCurrentThemeMode(context)) {
                AppCompatDelegate.MODE_NIGHT_NO -> false
                AppCompatDelegate.MODE_NIGHT_YES -> true
                // 3: follow the system night mode
                3 -> (context.resources.configuration.uiMode
                        and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

                else -> false
            }
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Unlike the other accessors, init is not wrapped in a try here, so its exceptions reach the
     * caller.
     */
    fun getPreferences(context: Context) : android.content.SharedPreferences?{
        init(context)
        return preferences
    }
}
