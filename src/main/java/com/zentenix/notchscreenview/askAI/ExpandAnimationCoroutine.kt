package com.zentenix.notchscreenview.askAI

import android.content.Context
import app.notch2.NotchAnimator
import app.notch2.NotchLayoutHolder
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import app.animation.AnimationType

/**
 * Expands the notch into the Ask AI panel. Any exception from the layout change is swallowed, so a
 * failed animation leaves the notch as it was.
 */
internal suspend fun expandAnimation(context: Context) {
    try {
        NotchAnimator.applyAskAiLayout(
            context,
            scoreHelper = NotchLayoutHolder.scoreHelper,
            mainMotionLayout3 = NotchLayoutHolder.mainMotionLayout3,
            flexibleLayout = MyAccesibilityService.notchClipLayout,
            askAILayout = R.id.layoutAskAI,
            askAiBgId = R.id.bgAskAINotch,
            motionAskAiParentSmall = R.id.backParentSmall,
            askAiHeight = AskAiController.panelHeight,
            cornerRadiusStart = dimen._7sdp,
            cornerRadiusEnd = dimen._7sdp,
            animationType = AnimationType.ANIM_TO_EXPAND,
            askAiExpandedHeightKnown = AskAiController.panelHeight
        )
    } catch (_: Exception) {
    }
}
