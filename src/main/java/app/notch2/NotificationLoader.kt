package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Whether notifications are enabled, as stored in NotchPreferences.
 */
suspend fun notificationLoader(context: Context): Boolean =
    NotchPreferences.isNotificationEnabled(context)
