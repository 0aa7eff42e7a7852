/*
 * Returns the AppPreferences.loadCallEnabled flag for the given context, unchanged.
 */
package app.notch2

import android.content.Context
import app.recorder.AppPreferences

suspend fun deviceInfoLoader(context: Context): Boolean =
    AppPreferences.loadCallEnabled(context)
