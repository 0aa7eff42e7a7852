/*
 * Reads NotchPreferences.isAutoSmallNotchExpand using the context held in the accessibility
 * service's shared serviceState.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

fun accessibilityStateQuery(): Boolean {
    val ctx = MyAccesibilityService.serviceState.context
    return NotchPreferences.isAutoSmallNotchExpand(ctx)
}
