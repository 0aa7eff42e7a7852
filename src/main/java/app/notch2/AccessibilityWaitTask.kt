/*
 * Calls hideChargingView only while the overlay isn't hidden and service mode is 0; showFlashLight
 * always runs afterwards.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun accessibilityWaitTask() {
    if (!NotchStateStore.isOverlayHidden() && MyAccesibilityService.getServiceMode() == 0) {
        IslandAnimator.hideChargingView()
    }
    CallSessionManager.showFlashLight()
}
