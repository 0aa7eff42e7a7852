/*
 * Returns the overlay-enabled value stored in NotchPreferences as read.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun checkOverlayCoroutine(context1: Context) : Boolean {
    var isEnabled = false
    isEnabled = NotchPreferences.isOverlayEnabled(context1)
    return isEnabled
}
