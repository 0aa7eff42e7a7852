/*
 * Returns the NotchPreferences.isActiveAppEnabled flag for the given context, unchanged.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun activeAppLoader(context: Context): Boolean =
    NotchPreferences.isActiveAppEnabled(context)
