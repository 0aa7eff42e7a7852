/*
 * Returns the isRotationEnabled preference, read with the context from
 * MyAccesibilityService.holder.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun serviceReadyQuery(): Boolean =
    NotchPreferences.isRotationEnabled(MyAccesibilityService.holder.context())
