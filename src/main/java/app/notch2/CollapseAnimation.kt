package app.notch2

import android.view.View
import app.animation.AnimationType
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the collapse for the ask-AI notch, then always marks the panel completed and sets
 * smsActive, whichever branch ran.
 */
suspend fun NotchAnimator.collapseAnimation() {
    animateLayoutSize()
    // Jumps the motion layout straight to its end state so the collapse starts from a known frame
    // instead of mid-transition.
    if (NotchViews.mainMotionLayout3?.currentState != R.id.end) {
        NotchViews.mainMotionLayout3?.setState(R.id.end, -1, -1)
    }
    val layoutAskAIInitHeight = R.dimen.ask_ai_init_height
    val animateCollapse = when {
        // With connectionState 0 the small-notch sizing runs instead, and the call-layout collapse
        // below is skipped.
        MyAccesibilityService.connectionState == 0 -> {
            LayoutAnimator.smallCallNotchSize(
                MyAccesibilityService.context,
                contentLayout = NotchViews.askAILayout,
                mainLayout = NotchViews.mainMotionLayout3,
                notchPanelLayoutRef = MyAccesibilityService.overlayLayout,
                layoutInit = R.id.layoutAskAI,
                layoutImage = R.id.bgAskAINotch,
                layoutInner = R.id.back2SmallRoundNotif,
                layoutH = layoutAskAIInitHeight,
                layoutW = dimen._7sdp,
                layoutMargin = dimen._7sdp,
                isRightIcons = false,
                type = AnimationType.ANIM_TO_COLLAPSE
            )
            false
        }

        // Skips the preference read entirely when smsActive is false or no navigation time has
        // been recorded yet.
        !smsActive || NavigationState.lastNavigationTime == 0 -> true

        // otherwise the preference check decides, read off the main thread
        else -> withContext(Dispatchers.IO) {
            serviceActiveCheckA()
        }
    }
    if (animateCollapse) {
        LayoutAnimator.animateCallLayout(
            MyAccesibilityService.context,
            contentLayout = NotchViews.askAILayout,
            mainLayout = NotchViews.mainMotionLayout3,
            cardRef = MyAccesibilityService.clipLayout,
            layoutInit = R.id.layoutAskAI,
            layoutImage = R.id.bgAskAINotch,
            layoutInner = R.id.backParentSmall,
            layoutH = layoutAskAIInitHeight,
            layoutW = dimen._7sdp,
            layoutMargin = dimen._7sdp,
            isRightIcons = false,
            type = AnimationType.ANIM_TO_COLLAPSE
        )
    }
    // Set after the branch so the next call reaches the preference check unless smsActive is
    // cleared elsewhere.
    smsActive = true
    NotchViews.titleVisibility = View.GONE
    LayoutAnimator.finishAnimation(
        mainLayout = NotchViews.mainMotionLayout3,
        contentLayoutRoot = NotchViews.notchPanelLayout,
        notchView = NotchViews.askAILayout,
        visibilityLayouts = NotchViews.callVisibility,
        state = AnimEndState.COMPLETED
    )
}
