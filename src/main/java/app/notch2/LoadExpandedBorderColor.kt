/*
 * Reads the expanded notch border colour string from preferences, falling back to "#FFFF00FF" when
 * unset.
 */
package app.notch2

import android.content.Context
import app.recorder.AppPreferences

suspend fun loadExpandedBorderColor(context: Context) =
        AppPreferences.instance.getString(
            context,
            "notchExpandedBorderColorKey",
            "#FFFF00FF"
        )
