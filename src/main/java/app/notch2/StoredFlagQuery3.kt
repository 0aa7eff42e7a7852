/*
 * Delegates to NotchManager.readNotchHeight with the given context and returns it.
 */
package app.notch2

import android.content.Context

fun storedFlagQuery3(context: Context): Int {
        return NotchManager.readNotchHeight(context)
    }
