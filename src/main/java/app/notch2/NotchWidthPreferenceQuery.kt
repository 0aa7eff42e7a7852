/*
 * Reads the "notchWidth" int from AppPreferences, passing NotchManager.notchWidth as default.
 */
package app.notch2

import android.content.Context
import app.recorder.AppPreferences

fun notchWidthPreferenceQuery(context: Context): Int {
        return AppPreferences.getInt(context, "notchWidth", NotchManager.notchWidth)
    }
