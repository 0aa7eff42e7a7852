/*
 * Provides extension helpers that convert dp to pixels and launch activities, reporting any
 * failure as false.
 */
package app.recorder

import android.content.Context
import android.content.Intent

/**
 * The result is truncated, so 3 dp at density 2.625 gives 7.
 */
fun Int.dpToPx(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()
fun Context.startActivitySafely(intent: Intent): Boolean {
    return try {
        startActivity(intent)
        true
    } catch (e: Exception) {
        false
    }
}
