/*
 * Reads the notch border toggle from app preferences, defaulting to off when unset.
 */
package app.notch2

import android.content.Context
import app.recorder.AppPreferences

suspend fun loadNotchBorderFlag(context: Context) =
        AppPreferences.instance.getBoolean(
            context,
            "isNotchBorderEnabled",
            false
        )
