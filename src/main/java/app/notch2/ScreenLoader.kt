/*
 * Returns the NotchPreferences.isScreenEnabled flag for the given context, unchanged.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun screenLoader(context: Context): Boolean =
    NotchPreferences.isScreenEnabled(context)
