package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun overlayPermissionCheck(context: Context?): Boolean {
    // The call-enabled preference decides the result; no runtime permission is queried.
    return NotchPreferences.isCallEnabled(context)
}
