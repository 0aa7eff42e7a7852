/*
 * Returns NotchManager.readIslandSetting for the accessibility service's context.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun loadIslandEnabled(): Int {
    return NotchManager.readIslandSetting(
        MyAccesibilityService.Companion.getContext()
    )
}
