/*
 * Optionally hides the notch overlay, then updates the call UI based on layout state and the
 * in-game call preference. The two call checks are independent, so both can run in one call.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch2.CallOverlayController
import app.notch2.NotchController
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenviex.utils.NotchPreferences
import notchmode.NotchAnimationMode
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal suspend fun toggleOverlayCoroutine(force: Boolean, service: MyAccesibilityService) {
    if (force) {
        MyAccesibilityService.holder.overlayPending = true
        NotchController.applyStyle(NotchAnimationMode.AUTO_HIDE_0_WIDTH, true)
        // Both the view and the holder's recorded visibility are set, so the record changes even
        // when overlayView is null.
        MyAccesibilityService.holder.overlayView?.visibility = View.INVISIBLE
        MyAccesibilityService.holder.overlayVisibility = View.INVISIBLE
    }
    // The call summary is shown only when notifStateCode is 0 and ongoing calls should not show
    // during games.
    if (NotchLayoutHolder.notifStateCode == 0 && !NotchPreferences.isShowOngoingCallDuringGame(service.applicationContext)) {
        CallOverlayController.showCallSummary(true)
    }
    // The call is ended only while the top view is visible, under the same preference check.
    if (NotchLayoutHolder.topVisibility == View.VISIBLE && !NotchPreferences.isShowOngoingCallDuringGame(service.applicationContext)) {
        CallOverlayController.endCall(service.applicationContext, false)
    }
}
