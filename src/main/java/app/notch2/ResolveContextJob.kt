/*
 * Returns the notch text colour that AppPreferences loads for the given context.
 */
package app.notch2

import android.content.Context
import app.recorder.AppPreferences

suspend fun resolveContextJob(context: Context) =
    AppPreferences.loadNotchTextColor(context = context)
