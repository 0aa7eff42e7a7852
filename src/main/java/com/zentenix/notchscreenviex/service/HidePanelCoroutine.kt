/*
 * Hides the notch panel and, unless calls are set to stay shown during games, clears call overlay
 * state. Only the animated path shrinks the notch and hides the view; the two call checks run
 * either way, each against its own holder value.
 */
package com.zentenix.notchscreenviex.service

import android.view.View
import com.zentenix.notchscreenviex.utils.NotchPreferences
import notchmode.NotchAnimationMode
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.NotchController

suspend fun MyAccesibilityService.hidePanelCoroutine(animated: Boolean) {
    if (animated) {
        // Remains true until showPanelCoroutine resets it.
        com.zentenix.notchscreenviex.service.MyAccesibilityService.Companion.overlayPending = true
        // Thu nhỏ notch về AUTO_HIDE_0_WIDTH, có animation
        NotchController.applyStyle(NotchAnimationMode.AUTO_HIDE_0_WIDTH, true)

        val state = com.zentenix.notchscreenviex.service.MyAccesibilityService.Companion
        // Ẩn panel ngay
        state.overlayView?.visibility = View.INVISIBLE
        // Kept in step with the view because showPanelCoroutine tests this field, not the view.
        state.overlayVisibility = View.INVISIBLE
    }
    
    val notifCode = NotchLayoutHolder.notifStateCode
    if (notifCode == 0 && !NotchPreferences.isShowOngoingCallDuringGame(applicationContext)) {
        CallOverlayController.clearCallState(true)
    }
    
    val topVis = NotchLayoutHolder.topVisibility
    if (topVis == 0 && !NotchPreferences.isShowOngoingCallDuringGame(applicationContext)) {
        CallOverlayController.endCall(applicationContext, false)
    }
}
