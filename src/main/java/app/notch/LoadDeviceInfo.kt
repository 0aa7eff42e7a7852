/*
 * Reads the NotchPreferences grant flag for a context on the IO dispatcher, so the read stays off
 * the calling thread.
 */
package app.notch

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns [NotchPreferences.isGranted] for [context].
 */
suspend fun LoadDeviceInfo(context: Context): Boolean = withContext(Dispatchers.IO) {
    NotchPreferences.isGranted(context)
}
