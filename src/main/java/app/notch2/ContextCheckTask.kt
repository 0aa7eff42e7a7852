/*
 * Returns whether IslandPrefs reports the island as available for this context.
 */
package app.notch2

import android.content.Context

suspend fun contextCheck(context: Context): Boolean {
    return IslandPrefs.isAvailable(context)
}
