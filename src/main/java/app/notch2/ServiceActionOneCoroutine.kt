/*
 * Returns the isRotationEnabled preference, read with the context that
 * MyAccesibilityService.serviceContext() supplies.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun ServiceActionOneCoroutine(): Boolean {
    return NotchPreferences.isRotationEnabled(MyAccesibilityService.serviceContext())
}
