/*
 * Collapses the Bluetooth notch. It records snoozeUntil, resizes the layout through
 * CallSessionManager and pins bluetoothMotionLayout at its end state. When the service state or
 * the notch preferences call for it, it runs the clip collapse animation. It then hides the
 * notification area and finishes on the same motion layout, ending in START_PROGRESS_COMPLETED
 * with flashIcon as the glow view.
 */
package app.notch2

import android.os.SystemClock
import android.view.View
import app.animation.AnimationType
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun NotchAnimator.bluetoothAnimation() {
    // Uses the elapsed-realtime clock, which counts from boot and keeps running through deep
    // sleep, as the snooze mark.
    snoozeUntil = SystemClock.elapsedRealtime()
    CallSessionManager.animateLayoutSize()
    // Jumps to the end constraint set without a transition, and the check skips the call when it
    // is already there; passing -1, -1 gives no screen width or height for choosing a size
    // variant.
    if (NotchLayoutHolder.bluetoothMotionLayout?.currentState != R.id.end) {
        NotchLayoutHolder.bluetoothMotionLayout?.setState(R.id.end, -1, -1)
    }

    // Collapses without reading preferences when connectionState or activeMode is 0; otherwise
    // serviceActiveCheckB decides on Dispatchers.IO, so preference access stays off the calling
    // thread.
    val animateCollapse =
        if (MyAccesibilityService.connectionState == 0 || MyAccesibilityService.activeMode == 0) {
            true
        } else {
            withContext(Dispatchers.IO) {
                serviceActiveCheckB()
            }
        }
    if (animateCollapse) {
        NotchAnimator.animateClipNotch(
            MyAccesibilityService.context,
            relativeLayout = NotchLayoutHolder.smallCall_rl,
            motionLayout = NotchLayoutHolder.bluetoothMotionLayout,
            clipLayout = MyAccesibilityService.clipLayout,
            innerExpandedLayoutId = R.id.layoutBluetooth,
            innerCollapsedLayoutId = R.id.bgBluetoothNotch,
            parentCollapsedLayoutId = R.id.backParentSmall,
            heightDimenId = dimen._70sdp,
            paddingHorizontalNormal = dimen._7sdp,
            paddingHorizontalSmall = dimen._7sdp,
            disableMotionOnEnd = false,
            type = AnimationType.ANIM_TO_COLLAPSE
        )
    }
    // This runs on both paths, so the notification area is hidden and the animation finished even
    // when no clip collapse was played.
    NotchLayoutHolder.notifVisibility = View.GONE
    NotchAnimator.finishNotchAnimation(
        motionLayout = NotchLayoutHolder.bluetoothMotionLayout,
        miniPlayerLayout = NotchLayoutHolder.footerRelativeLayout,
        expandedLayout = NotchLayoutHolder.smallCall_rl,
        visibility = NotchLayoutHolder.smallCallVisibility,
        finalState = AnimEndState.START_PROGRESS_COMPLETED,
        glowView = NotchLayoutHolder.flashIcon
    )

}
