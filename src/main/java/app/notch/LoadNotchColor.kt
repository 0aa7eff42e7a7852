package app.notch

import android.content.Context
import app.recorder.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the stored notch colour and the notch text colour from
 * [AppPreferences]. Returns a pair of (notchColor, textColor).
 */
suspend fun LoadNotchColor(context: Context): Pair<String, String> = withContext(Dispatchers.IO) {
    // Falls back to black when no colour is stored; both reads run on the IO dispatcher.
    val notchColor = AppPreferences.getString(context, "NotchColor", "#000000")
    val textColor = AppPreferences.loadNotchTextColor(context)
    notchColor to textColor
}
