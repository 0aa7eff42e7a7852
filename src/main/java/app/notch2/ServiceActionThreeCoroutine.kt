/*
 * Returns the isAutoSmallNotchExpand preference, read with the context from
 * MyAccesibilityService.serviceContext(), like ServiceActionTwoCoroutine.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

suspend fun ServiceActionThreeCoroutine(): Boolean {
    return NotchPreferences.isAutoSmallNotchExpand(MyAccesibilityService.serviceContext())
}
