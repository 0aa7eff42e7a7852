/*
 * Collapses the small TelyCall notch. It stamps lastCardTime, resizes the layout through
 * CallSessionManager, pins centerMotionLayout at its end state and runs the clip collapse when
 * needed. It then hides the ongoing section and finishes with COMPLETED. isAnimating both forces
 * the collapse and is cleared afterwards, so a collapse requested while the flag was set still
 * animates once.
 */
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

suspend fun NotchAnimator.telyCallAnimation() {
    // The elapsed-realtime stamp counts from boot, including sleep, and is stored as the last card
    // time.
    lastCardTime = SystemClock.elapsedRealtime()
    CallSessionManager.animateLayoutSize()
    // Snaps to the end constraint set with no transition, and only when it is not already there.
    if (NotchLayoutHolder.centerMotionLayout?.currentState != R.id.end) {
        NotchLayoutHolder.centerMotionLayout?.setState(R.id.end, -1, -1)
    }

    // One value is used for both the normal and small horizontal padding of the collapsed notch:
    // 50sdp when isShowCutcallSmallOngoing is true, else 75sdp.
    val layoutHW =
        if (NotchPreferences.isShowCutcallSmallOngoing(MyAccesibilityService.context)) dimen._50sdp else dimen._75sdp

    // Any of connectionState 0, activeMode 0 or isAnimating skips the preference read and
    // collapses; for example, activeMode 2 with isAnimating true still collapses.
    val animateCollapse =
        if (MyAccesibilityService.connectionState == 0 || MyAccesibilityService.activeMode == 0 || isAnimating) {
            true
        } else {
            withContext(Dispatchers.IO) {
                serviceActiveCheckE()
            }
        }
    if (animateCollapse) {
        NotchAnimator.animateClipNotch(
            MyAccesibilityService.context,
            relativeLayout = NotchLayoutHolder.notifContentLayout,
            motionLayout = NotchLayoutHolder.centerMotionLayout,
            clipLayout = MyAccesibilityService.clipLayout,
            innerExpandedLayoutId = R.id.relSmallTelyCallLayout,
            innerCollapsedLayoutId = R.id.bgInnerTelyCallOngoingWaveLayout,
            parentCollapsedLayoutId = R.id.backParentSmall,
            heightDimenId = dimen._28sdp,
            paddingHorizontalNormal = layoutHW,
            paddingHorizontalSmall = layoutHW,
            disableMotionOnEnd = false,
            type = AnimationType.ANIM_TO_COLLAPSE
        )
    }
    // This is cleared on both paths, so the next call falls back to the state and preference
    // checks unless the flag is set again.
    isAnimating = false

    NotchLayoutHolder.ongoingVisibility = View.GONE

    // Finishes with notchMainLayout as the mini-player layout and topVisibility as the visibility,
    // passing no glow view.
    NotchAnimator.finishNotchAnimation(
        motionLayout = NotchLayoutHolder.centerMotionLayout,
        miniPlayerLayout = NotchLayoutHolder.notchMainLayout,
        expandedLayout = NotchLayoutHolder.notifContentLayout,
        visibility = NotchLayoutHolder.topVisibility,
        finalState = AnimEndState.COMPLETED
    )
}
