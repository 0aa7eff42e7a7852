/*
 * Gives a short haptic tick on touch when the vibrate-on-touch preference is on: a 40 ms one-shot
 * at amplitude 30 of 255, skipped for a null context or a device without a vibrator, with any
 * exception swallowed.
 */
package app.notch2

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.zentenix.notchscreenviex.utils.NotchPreferences

object VibrationHelper {
    fun vibrate(context: Context?) {
        try {
            context?.let { ctx ->
                if (NotchPreferences.isVibrateOnTouch(ctx)) {
                    val vibrator = ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    if (vibrator?.hasVibrator() == true) {
                        vibrator.vibrate(VibrationEffect.createOneShot(40, 30))
                    }
                }
            }
        } catch (_: Exception) {}
    }
}
