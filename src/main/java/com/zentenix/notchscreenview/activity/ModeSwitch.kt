/*
 * Applies a notch animation style, but only on a notch device while NotchController.animState is
 * negative. Circle mode first hides the image, default, island, secondary and call views and then
 * applies the circle-width style. Otherwise the auto-hide style is applied.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.IslandAnimator
import app.notch2.NotchController
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import notchmode.NotchAnimationMode

class ModeSwitch(private val circle: Boolean) {
    suspend fun run() {
        // Any exception is swallowed. A failure partway through the hide calls can leave some
        // views hidden without the style applied.
        try {
            if (!NotchPreferences.isNotchDevice(MyAccesibilityService.context)) return
            if (NotchController.animState >= 0) return
            if (circle) {
                IslandAnimator.hideImage(false)
                IslandAnimator.hideDefaultView()
                IslandAnimator.hideIsland(true)
                IslandAnimator.hideSecondaryView()
                IslandAnimator.hideCallView()
                NotchController.applyStyle(NotchAnimationMode.CIRCLE_NOTCH_WIDTH)
            } else {
                NotchController.applyStyle(NotchAnimationMode.AUTO_HIDE_0_WIDTH)
            }
        } catch (_: Exception) {
        }
    }
}
