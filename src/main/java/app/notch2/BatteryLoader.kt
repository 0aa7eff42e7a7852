/*
 * Returns the NotchPreferences.isBatteryEnabled flag for the given context, unchanged.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun batteryLoader(context: Context): Boolean =
    NotchPreferences.isBatteryEnabled(context)
