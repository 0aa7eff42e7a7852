/*
 * Moves the secondary notch into its analog standby presentation. After resizing and pinning the
 * secondary motion layout to its end state, it collapses either the root notch (shape 0) or, when
 * allowed, the rounded clip notch onto the standby views. Both paths use 150sdp height and 7sdp
 * padding. It then sets focusAllowed, applies a height spec and finishes the animation on the
 * digital bottom container. The preference check may suspend on the IO dispatcher.
 */
package app.notch2

import android.view.View
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R as SdpR
import app.animation.AnimationType
import app.recorder.AnimEndState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object StandbyAnimation {
    suspend internal operator fun invoke() {
        CallSessionManager.animateLayoutSize()
        val motionLayout = NotchLayoutHolder.secondaryMotion
        // A null secondary layout leaves nothing to pin, because the safe call below is then
        // skipped.
        if (motionLayout == null || motionLayout.currentState != R.id.end) {
            NotchLayoutHolder.secondaryMotion?.setState(R.id.end, -1, -1)
        }
        val expandHeightId = SdpR.dimen._150sdp
        val service = MyAccesibilityService.Companion
        // Shape 0 always takes the root-notch path with no preference check.
        if (service.getNotchShape() == 0) {
            val context = service.getContext()
            val rootLayout = service.getRootLayout()
            NotchAnimator.animateRootNotch(
                context = context,
                view = NotchLayoutHolder.featureHighlightsBg,
                motionLayout = NotchLayoutHolder.secondaryMotion,
                rootLayout = rootLayout,
                innerExpandedLayoutId = R.id.layoutAnalogStandBy,
                innerCollapsedLayoutId = R.id.bgAnalogStandbyNotch,
                parentCollapsedLayoutId = R.id.back2SmallRoundNotif,
                expandHeight = expandHeightId,
                paddingHorizontalNormal = SdpR.dimen._7sdp,
                paddingHorizontalWide = SdpR.dimen._7sdp,
                disableMotionOnEnd = false,
                type = AnimationType.ANIM_TO_COLLAPSE
            )
        } else {
            // With focus not yet allowed or the battery hidden view visible, the clip animation
            // runs unconditionally; otherwise either auto preference must be on.
            val shouldAnimate = if (!CallSessionManager.focusAllowed || BatteryNotchController.hiddenVisibility == View.VISIBLE) {
                true
            } else {
                withContext(Dispatchers.IO) { StandbyVisibilityCheck() }
            }
            if (shouldAnimate) {
                val context = service.getContext()
                val clipLayout = service.getRoundedClipLayout()
                NotchAnimator.animateClipNotch(
                    context = context,
                    relativeLayout = NotchLayoutHolder.featureHighlightsBg,
                    motionLayout = NotchLayoutHolder.secondaryMotion,
                    clipLayout = clipLayout,
                    innerExpandedLayoutId = R.id.layoutAnalogStandBy,
                    innerCollapsedLayoutId = R.id.bgAnalogStandbyNotch,
                    parentCollapsedLayoutId = R.id.backParentSmall,
                    heightDimenId = expandHeightId,
                    paddingHorizontalNormal = SdpR.dimen._7sdp,
                    paddingHorizontalSmall = SdpR.dimen._7sdp,
                    disableMotionOnEnd = false,
                    type = AnimationType.ANIM_TO_COLLAPSE
                )
            }
        }
        // Set after both branches, so the next non-zero-shape call reaches the preference check
        // unless focusAllowed is cleared in the meantime.
        CallSessionManager.focusAllowed = true
        NotchLayoutHolder.setNotchHeightSpec(8)
        // Finishes regardless of which branch ran or whether any animation played.
        NotchAnimator.finishNotchAnimation(
            motionLayout = NotchLayoutHolder.secondaryMotion,
            miniPlayerLayout = NotchLayoutHolder.digitalBottomContainer,
            expandedLayout = NotchLayoutHolder.featureHighlightsBg,
            visibility = NotchLayoutHolder.featureHighlightsVisible,
            finalState = AnimEndState.COMPLETED
        )
    }
}
