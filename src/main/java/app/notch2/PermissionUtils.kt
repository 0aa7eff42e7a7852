/*
 * Reports whether the microphone permission is granted, checking it against the process-wide
 * application context so callers need no context of their own.
 */
package app.notch2

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.helpers.MyAppIsland

object PermissionUtils {
    /** False while no application context exists yet. */
    fun isRecordAudioPermissionGranted(): Boolean {
        val ctx = MyAppIsland.appContext() ?: return false
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    }
}
