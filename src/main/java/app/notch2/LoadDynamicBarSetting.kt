/*
 * Returns the dynamic bar flag from NotchStateStore for the accessibility service's context.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun loadDynamicBarSetting(): Boolean {
    return NotchStateStore.isDynamicBarEnabled(
        MyAccesibilityService.Companion.getContext()
    )
}
