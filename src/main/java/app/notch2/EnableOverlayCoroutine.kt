/*
 * Turns the overlay preference on by storing true in NotchPreferences.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun enableOverlayCoroutine(context: Context){
    NotchPreferences.setOverlayEnabled(context, enabled = true)
}
