/*
 * Returns the call-enabled flag stored in preferences for the given context.
 */
package app.notch2

import android.content.Context
import app.recorder.AppPreferences

suspend fun overlayPermissionCheck(context: Context?): Boolean {
    return AppPreferences.loadCallEnabled(context)
}
