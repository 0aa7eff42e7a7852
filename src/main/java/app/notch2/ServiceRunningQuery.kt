/*
 * Returns the isNeverNotchContentDisappear preference, read with the context from
 * MyAccesibilityService.holder.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun serviceRunningQuery(): Boolean =
    NotchPreferences.isNeverNotchContentDisappear(MyAccesibilityService.holder.context())
