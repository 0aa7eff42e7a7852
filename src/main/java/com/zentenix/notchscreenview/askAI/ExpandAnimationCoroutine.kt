/*
 * Drives the Ask AI panel's expand transition through NotchAnimator, using layouts held in
 * NotchLayoutHolder and the clip layout from the accessibility service.
 */
package com.zentenix.notchscreenview.askAI

import android.content.Context
import app.notch2.NotchAnimator
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import app.animation.AnimationType
import com.zentenix.notchscreenviex.askAI.AskAiManager

internal suspend fun expandAnimation(context: Context) {
    // Any exception from the animation call is caught and dropped, so the call returns normally
    // and the caller's coroutine keeps running.
    try {
        // currentPanelHeight is read separately for height and targetHeight, and both corner radii
        // use the same dimension resource.
        NotchAnimator.animateLayout(
            context = context,
            rootLayout = NotchLayoutHolder.askAiRootLayout,
            motionLayout = NotchLayoutHolder.notchMotionLayout,
            clipLayout = MyAccesibilityService.clipLayout,
            layoutId = R.id.layoutAskAI,
            backgroundId = R.id.bgAskAINotch,
            parentId = R.id.backParentSmall,
            height = AskAiManager.currentPanelHeight(),
            startCornerRadius = dimen._7sdp,
            endCornerRadius = dimen._7sdp,
            animState = AnimationType.ANIM_TO_EXPAND,
            targetHeight = AskAiManager.currentPanelHeight()
        )
    } catch (_: Exception) {
    }
}
