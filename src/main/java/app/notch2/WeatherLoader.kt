/*
 * Returns the NotchPreferences.isWeatherInNotch flag for the given context, unchanged.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun weatherLoader(context: Context): Boolean =
    NotchPreferences.isWeatherInNotch(context)
