/*
 * Reports whether the notch feature is enabled in saved preferences.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal suspend fun LoadContextTask(context: Context): Boolean = NotchPreferences.isEnabled(context)
