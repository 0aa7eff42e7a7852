/*
 * Turns the overlay preference off by storing false in NotchPreferences.
 */
package app.notch2

import android.content.Context
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun disableOverlayCoroutine(context: Context){
    NotchPreferences.setOverlayEnabled(context, false)

}
