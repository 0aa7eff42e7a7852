/*
 * Returns the NotchPreferences.isTimeEnabled flag for the given context, unchanged.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun timeLoader(context: Context): Boolean =
    NotchPreferences.isTimeEnabled(context)
