/*
 * Reads the saved notch colour string, with "#000000" as the default.
 */
package app.notch2

import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal suspend fun ReadNotchColorTask(): String? = AppPreferences.getString(
    MyAccesibilityService.getAppContext(),
    "NotchColor",
    "#000000"
)
