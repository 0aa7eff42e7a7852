/*
 * Returns the NotchPreferences.isPhoneStateEnabled flag for the given context, unchanged.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun phoneStateLoader(context: Context): Boolean =
    NotchPreferences.isPhoneStateEnabled(context)
