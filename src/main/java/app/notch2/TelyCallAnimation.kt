package app.notch2

import android.os.SystemClock
import android.view.View
import app.animation.AnimationType
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collapses the ongoing tele-call notch; the finish step always runs afterwards.
 */
suspend fun NotchAnimator.telyCallAnimation() {
    // Stamps lastCardTime with the monotonic clock before any animation starts.
    lastCardTime = SystemClock.elapsedRealtime()
    animateLayoutSize()
    if (NotchViews.centerMotionLayout?.currentState != R.id.end) {
        NotchViews.centerMotionLayout?.setState(R.id.end, -1, -1)
    }

    // The small-ongoing preference picks _50sdp over _75sdp; the same size feeds both the width
    // and the margin.
    val layoutHW =
        if (NotchPreferences.isShowCutcallSmallOngoing(MyAccesibilityService.context)) dimen._50sdp else dimen._75sdp

    val animateCollapse =
        if (MyAccesibilityService.connectionState == 0 || MyAccesibilityService.activeMode == 0 || LayoutAnimator.isAnimating) {
            true
        } else {
            withContext(Dispatchers.IO) {
                serviceActiveCheckE()
            }
        }
    if (animateCollapse) {
        LayoutAnimator.animateCallLayout(
            MyAccesibilityService.context,
            contentLayout = NotchViews.notifContentLayout,
            mainLayout = NotchViews.centerMotionLayout,
            cardRef = MyAccesibilityService.clipLayout,
            layoutInit = R.id.relSmallTelyCallLayout,
            layoutImage = R.id.bgInnerTelyCallOngoingWaveLayout,
            layoutInner = R.id.backParentSmall,
            layoutH = dimen._28sdp,
            layoutW = layoutHW,
            layoutMargin = layoutHW,
            isRightIcons = false,
            type = AnimationType.ANIM_TO_COLLAPSE
        )
    }
    // Cleared unconditionally, so the isAnimating shortcut above affects only this one call.
    LayoutAnimator.isAnimating = false

    NotchViews.ongoingVisibility = View.GONE

    LayoutAnimator.finishAnimation(
        mainLayout = NotchViews.centerMotionLayout,
        contentLayoutRoot = NotchViews.notchMainLayout,
        notchView = NotchViews.notifContentLayout,
        visibilityLayouts = NotchViews.topVisibility,
        state = AnimEndState.COMPLETED
    )
}
