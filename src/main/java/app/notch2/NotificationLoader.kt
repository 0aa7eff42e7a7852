package app.notch2

import android.content.Context
import app.recorder.AppPreferences

/**
 * Whether notifications are enabled, as stored in AppPreferences.
 */
suspend fun notificationLoader(context: Context): Boolean =
    AppPreferences.getBoolean(context, "isNotifEnabled", false)
