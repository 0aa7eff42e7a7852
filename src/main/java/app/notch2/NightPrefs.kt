package app.notch2

import android.content.Context
import android.content.SharedPreferences
import android.os.PowerManager

/**
 * Preferences of the night (screen-off) behaviour of the quick panel: a positive acceleration
 * threshold lets a dark screen count as having media info.
 */
object NightPrefs {
    const val KEY_ACCELERATION_THRESHOLD = "acceleration_threshold"
    const val DEFAULT_ACCELERATION_THRESHOLD = 0

    fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences("night_prefs", Context.MODE_PRIVATE)

    fun getPowerManager(context: Context): PowerManager =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
}
