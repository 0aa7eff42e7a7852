/*
 * Switches the notch style between a circle-width mode and an auto-hide zero-width mode, only on
 * notch devices and while the controller's animation state is negative; any exception is
 * discarded.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import app.notch2.IslandAnimator
import app.notch2.NotchController
import notchmode.NotchAnimationMode

suspend fun applyNotchMode(
    switch: Boolean,
) {
    try {
        if (NotchPreferences.isNotchDevice(MyAccesibilityService.context)) {
            if (NotchController.animState < 0) {
                // When switch is true, the image, default, island, secondary and call views are
                // hidden first, and only then is the circle style applied.
                if (switch) {
                    IslandAnimator.hideImage(false)
                    IslandAnimator.hideDefaultView()
                    IslandAnimator.hideIsland(true)
                    IslandAnimator.hideSecondaryView()
                    IslandAnimator.hideCallView()
                    NotchController.applyStyle(
                        NotchAnimationMode.CIRCLE_NOTCH_WIDTH,
                    )
                } else {
                    NotchController.applyStyle(
                        NotchAnimationMode.AUTO_HIDE_0_WIDTH,
                    )
                }
            }
        }
    } catch (_: Exception) {
    }
}
