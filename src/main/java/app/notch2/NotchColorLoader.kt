/*
 * Reads the saved notch color string from preferences, with black hex as the fallback.
 */
package app.notch2

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun notchColorLoader(): String {
    return AppPreferences.getString(
        MyAccesibilityService.getAppContext(),
        "NotchColor",
        "#000000"
    )
}
