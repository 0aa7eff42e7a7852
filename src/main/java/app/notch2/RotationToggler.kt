/*
 * Flips auto-rotation by writing the accelerometer rotation system setting, then records the new
 * orientation state in QuickSettingsManager. Failures are swallowed.
 */
package app.notch2

import android.provider.Settings
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun toggleRotation() {
    try {
        // A locked screen means auto-rotate is off, so it gets 1 and the state true. If writing
        // the setting throws, for example without WRITE_SETTINGS, the state update is skipped.
        if (QuickToggleHelper.isRotationLocked(MyAccesibilityService.getAppContext())) {
            Settings.System.putInt(MyAccesibilityService.getAppContext()?.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
            QuickSettingsManager.updateSettingState(true, QuickSettingType.ORIENTATION)
        } else {
            Settings.System.putInt(MyAccesibilityService.getAppContext()?.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
            QuickSettingsManager.updateSettingState(false, QuickSettingType.ORIENTATION)
        }
    } catch (_: Exception) {}
}
