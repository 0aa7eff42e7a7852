/*
 * Collapses the Ask AI notch through one of two animations, then hides the title and finishes on
 * mainMotionLayout3 with COMPLETED. When connectionState is 0 it runs animateRootNotch on the clip
 * layout and skips the clip collapse. Otherwise animateClipNotch runs when smsActive is false,
 * when activeMode is 0, or when either preference read by serviceActiveCheckA on Dispatchers.IO is
 * set. smsActive becomes true on every path, so after the first call only activeMode or the
 * preferences can still force the clip collapse.
 */
package app.notch2

import android.view.View
import app.animation.AnimationType
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun NotchAnimator.collapseAnimation() {
    CallSessionManager.animateLayoutSize()
    if (NotchLayoutHolder.mainMotionLayout3?.currentState != R.id.end) {
        NotchLayoutHolder.mainMotionLayout3?.setState(R.id.end, -1, -1)
    }
    // This is a resource id, not a pixel size; the same id serves as expandHeight for the root
    // animation and as heightDimenId for the clip animation.
    val layoutAskAIInitHeight = R.dimen.ask_ai_init_height
    val animateCollapse = when {
        MyAccesibilityService.connectionState == 0 -> {
            NotchAnimator.animateRootNotch(
                MyAccesibilityService.context,
                view = NotchLayoutHolder.scoreHelper,
                motionLayout = NotchLayoutHolder.mainMotionLayout3,
                // The clip that the Ask AI expand sized to the answer.
                rootLayout = MyAccesibilityService.clipLayout,
                innerExpandedLayoutId = R.id.layoutAskAI,
                innerCollapsedLayoutId = R.id.bgAskAINotch,
                parentCollapsedLayoutId = R.id.back2SmallRoundNotif,
                expandHeight = layoutAskAIInitHeight,
                paddingHorizontalNormal = dimen._7sdp,
                paddingHorizontalWide = dimen._7sdp,
                disableMotionOnEnd = false,
                type = AnimationType.ANIM_TO_COLLAPSE
            )
            // The root animation has already run, so false keeps the clip collapse below from
            // running as well.
            false
        }

        // For example, connectionState 1, smsActive false and activeMode 2 collapse here without
        // reading any preference.
        !smsActive || MyAccesibilityService.activeMode == 0 -> true

        // otherwise the preference check decides, read off the main thread
        else -> withContext(Dispatchers.IO) {
            serviceActiveCheckA()
        }
    }
    if (animateCollapse) {
        NotchAnimator.animateClipNotch(
            MyAccesibilityService.context,
            relativeLayout = NotchLayoutHolder.scoreHelper,
            motionLayout = NotchLayoutHolder.mainMotionLayout3,
            clipLayout = MyAccesibilityService.clipLayout,
            innerExpandedLayoutId = R.id.layoutAskAI,
            innerCollapsedLayoutId = R.id.bgAskAINotch,
            parentCollapsedLayoutId = R.id.backParentSmall,
            heightDimenId = layoutAskAIInitHeight,
            paddingHorizontalNormal = dimen._7sdp,
            paddingHorizontalSmall = dimen._7sdp,
            disableMotionOnEnd = false,
            type = AnimationType.ANIM_TO_COLLAPSE
        )
    }
    // This is set after either animation path, including the root-animation one, so later calls
    // take the activeMode or preference route.
    smsActive = true
    NotchLayoutHolder.titleVisibility = View.GONE
    NotchAnimator.finishNotchAnimation(
        motionLayout = NotchLayoutHolder.mainMotionLayout3,
        miniPlayerLayout = NotchLayoutHolder.notchMainLayout,
        expandedLayout = NotchLayoutHolder.scoreHelper,
        visibility = NotchLayoutHolder.callVisibility,
        finalState = AnimEndState.COMPLETED
    )
}
