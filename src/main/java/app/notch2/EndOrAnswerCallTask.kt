/*
 * Ends or answers the current phone call through TelecomManager, then brings the notch overlay
 * into line with the new call state. A null context does nothing. Any exception is caught and
 * dropped, so callers never learn of a failure.
 */
package app.notch2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import androidx.core.content.ContextCompat
import app.callstate.NotchCallHandler
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

internal suspend fun EndOrAnswerCallTask(context: Context?, answer: Boolean) {
    try {
        if (context != null) {
            // Ending a call: on Android P and later the system call is ended first, while older
            // versions only close the overlay.
            if (!answer) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ANSWER_PHONE_CALLS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Without the answer-calls permission, this returns early and neither the
                        // call nor the overlay is touched.
                        return
                    }
                    // Directly end the call
                    telecomManager.endCall()
                }
                CallOverlayController.endCall(context, true)
            } else {

                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ANSWER_PHONE_CALLS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

                    telecomManager.acceptRingingCall()
                    // handled is a nullable Boolean. It is null when no service instance exists,
                    // and false in compact mode or when openOverlay returns false.
                    val handled = if (!NotchPreferences.isCompactMode(context)) {
                        MyAccesibilityService.getInstance()?.openOverlay(MyAccesibilityService.getNotchMode())
                    } else {
                        false
                    }
                    // Only an explicit false refreshes the call UI. Both true and null (no
                    // service) close the overlay through endCall with false.
                    if (handled == false) {
                        NotchCallHandler.updateCallUi(context, false)
                    } else {
                        CallOverlayController.endCall(context, false)
                    }
                }
            }
        }
    } catch (e: Exception) {
    }
}
